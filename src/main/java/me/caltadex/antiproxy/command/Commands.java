package me.caltadex.antiproxy.command;

import me.caltadex.antiproxy.main.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class Commands implements CommandExecutor {
	Main main;

	public Commands(Main main) {
		this.main = main;
	}

	private String color(String color) {
		return ChatColor.translateAlternateColorCodes('&', color);
	}

	/**
	 * Any sender without the reload permission gets the denial message; the reload rereads the main
	 * config and refreshes the values Main caches from it.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("AntiProxy")) {
			if (sender.hasPermission(main.reloadPerm)) {
				main.reloadPlugin();
				sender.sendMessage(color(main.reloadMessage));
			} else {
				sender.sendMessage(color(main.noReloadPerm));
				return true;
			}
			return true;
		}
		return false;
	}
}
