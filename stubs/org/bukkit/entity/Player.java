/* Stand-in for the Bukkit API (not served): an online player. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
