/*
 * Bukkit event carrying the details of a player blocked for using a VPN or proxy: who (player and
 * UUID), where from (IP, hostname, country) and which check fired. All values are set at once by
 * the constructor and are only read afterwards. Like every Bukkit event, it exposes one static
 * handler list shared by all instances.
 */
package me.caltadex.antiproxy.api;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * AntiProxy Data Event for VPNBlocked
 */
public class VpnBlockedEvent extends Event{

	/**
	 * One list for the whole event type; Bukkit finds it through the static getHandlerList, and
	 * getHandlers returns the same object.
	 */
	private static final HandlerList handlers = new HandlerList();

	private Player player;
	private UUID uuid;
	private String ip;
	private String hostname;
	private String country;
	private String type;

	/**
	 * Returns the HandlerList for this Event.
	 * @return the HandlerList for this Event.
	 */

	public HandlerList getHandlers() {
		return handlers;
	}

	/**
	 * Returns The HandlerList for this Event.
	 * @return The HandlerList for this Event.
	 */

	public static HandlerList getHandlerList() {
		return handlers;
	}

	public VpnBlockedEvent(Player p, UUID uuid, String ip, String hostname, String country, String type){
		this.player = p;
		this.uuid = uuid;
		this.ip = ip;
		this.hostname = hostname;
		this.country = country;
		this.type = type;
	}

	/**
	 * The player that was blocked, may be null.
	 * @return Player
	 */
	public Player getPlayer() {
		return this.player;
	}

	/**
	 * The UUID of the player that was blocked.
	 * @return UUID
	 */
	public UUID getUuid() {
		return this.uuid;
	}

	/**
	 * The players ip.
	 * @return String
	 */
	public String getIp() {
		return this.ip;
	}

	/**
	 * The hostname for the ip.
	 * @return String
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * The country that triggered the event.
	 * @return String
	 */
	public String getCountry() {
		return this.country;
	}

	/**
	 * The type of check that triggered the event.
	 * @return String
	 */
	public String getType() {
		return this.type;
	}


}
