package me.caltadex.antiproxy.bungeecord.api;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

/**
 * Called once for each refused login, blacklist hits included, before the login is cancelled.
 */
public class VPNDetectionEvent extends Event {
	private String playerName;
	private UUID uuid;
	private String ip;

	public VPNDetectionEvent(String player, UUID uuid, String ip) {
		this.playerName = player;
		this.uuid = uuid;
		this.ip = ip;
	}

	public String getPlayer() {
		return playerName;
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getIp() {
		return ip;
	}
}
