/* Stand-in for the Bukkit API (not served): a ban list by name or by IP, kept in memory. */
package org.bukkit;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BanList {
	public enum Type { NAME, IP }

	private final Map<String, String> reasons = new ConcurrentHashMap<>();

	public void addBan(String target, String reason, Date expires, String source) {
		reasons.put(target.toLowerCase(), reason == null ? "Banned by an operator." : reason);
	}

	public boolean isBanned(String target) {
		return reasons.containsKey(target.toLowerCase());
	}

	public String getReason(String target) {
		return reasons.get(target.toLowerCase());
	}
}
