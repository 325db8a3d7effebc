/*
 * Stand-in for bStats metrics on BungeeCord: the served bStats needs a service id this plug-in does
 * not have, so this one sends nothing. It ships in the jar.
 */
package me.caltadex.antiproxy.bungeecord.metrics;

import net.md_5.bungee.api.plugin.Plugin;

public class Metrics {
	public Metrics(Plugin plugin) {
	}
}
