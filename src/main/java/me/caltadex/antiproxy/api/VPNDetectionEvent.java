/*
 * Carries the details of a flagged login (player name, UUID, IP, hostname, country and detection
 * type) as a Bukkit event that other plugins can listen for; the login check fires it once an
 * enabled risk category matches.
 */
package me.caltadex.antiproxy.api;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class VPNDetectionEvent extends Event {
	/**
	 * One static list serves both getHandlers and getHandlerList, since Bukkit needs the static
	 * lookup to register listeners for this event class.
	 */
	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	private String playerName;
	private UUID uuid;
	private String ip;
	private String hostname;
	private String country;
	private String type;

	public VPNDetectionEvent(String player, UUID uuid, String ip, String hostname, String country, String type) {
		// Called from the asynchronous pre-login thread, so the event is asynchronous too.
		super(true);
		this.playerName = player;
		this.uuid = uuid;
		this.ip = ip;
		this.hostname = hostname;
		this.country = country;
		this.type = type;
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

	public String getHostname() {
		return hostname;
	}

	public String getCountry() {
		return country;
	}

	public String getType() {
		return type;
	}
}
