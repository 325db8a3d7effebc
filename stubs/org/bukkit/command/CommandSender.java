/* Stand-in for the Bukkit API (not served): whoever types a command or is sent a message. */
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String name);

	boolean hasPermission(Permission perm);

	String getName();
}
