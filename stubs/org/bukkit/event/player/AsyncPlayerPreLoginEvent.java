/* Stand-in for the Bukkit API (not served): a player's login, called on a login thread before the player is let in. */
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AsyncPlayerPreLoginEvent extends Event {
	/**
	 * Bukkit's Result also has KICK_FULL and KICK_WHITELIST; this stub has only these three.
	 */
	public enum Result { ALLOWED, KICK_BANNED, KICK_OTHER }

	private static final HandlerList handlers = new HandlerList();
	private final String name;
	private final InetAddress address;
	private final UUID uniqueId;
	private Result result = Result.ALLOWED;
	private String message = "";

	public AsyncPlayerPreLoginEvent(String name, InetAddress address, UUID uniqueId) {
		super(true);
		this.name = name;
		this.address = address;
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public InetAddress getAddress() {
		return address;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public Result getLoginResult() {
		return result;
	}

	public void setLoginResult(Result result) {
		this.result = result;
	}

	public String getKickMessage() {
		return message;
	}

	public void setKickMessage(String message) {
		this.message = message;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
