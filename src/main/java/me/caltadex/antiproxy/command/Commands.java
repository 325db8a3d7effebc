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
	 * Any sender without the reload permission gets the denial message; the reload itself runs on
	 * the main config and then refreshes nothing else.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		int i = args.length;
		if (cmd.getName().equalsIgnoreCase("AntiProxy")) {
			if (sender.hasPermission(main.reloadPerm)) {
				// reloadConfig rereads the file but the cached fields in Main keep their old
				// values because setVars is not called here.
				main.reloadConfig();
				sender.sendMessage(color(main.reloadMessage));
			} else {
				sender.sendMessage(color(main.noReloadPerm));
				return true;
			}
			// Returning false after a successful reload makes Bukkit also show the command's usage
			// text.
			return false;
		}
		return false;
	}
}
