/*
 * Handles the "/AntiProxy reload" subcommand: with permission it restarts the plugin through its
 * own disable and enable hooks and reloads its config, otherwise it sends the configured
 * no-permission text.
 */
package me.caltadex.antiproxy.Commands;

import me.caltadex.antiproxy.main.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class Reload implements CommandExecutor{



	Main main;

	public Reload(Main main){
		this.main = main;
	}

	/**
	 * Turns '&' codes into Bukkit colour codes, so config text like "&cNo" shows in red.
	 */
	public String color(String message){
		return ChatColor.translateAlternateColorCodes('&', message);
	}


	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Only the first argument is checked; any further arguments are ignored.
		if(cmd.getName().equalsIgnoreCase("AntiProxy") && args.length > 0 && args[0].equalsIgnoreCase("Reload")){
			if(sender.hasPermission("AntiProxy.Reload")){
				main.onDisable();
				main.onEnable();
				main.reloadConfig();
				sender.sendMessage(ChatColor.DARK_GREEN + main.prefix + "Reloaded!");
			}else{
				sender.sendMessage(color(main.noPermission));
				return true;
			}

		}
		return false;
	}
}
