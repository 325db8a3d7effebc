/*
 * Stand-in for bStats metrics on Bukkit: the served bStats needs a service id this plug-in does not
 * have, so this one sends nothing. It ships in the jar.
 */
package me.caltadex.antiproxy.main;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	public Metrics(JavaPlugin plugin) {
	}
}
