/*
 * Handles the antiproxy command (or ap): reload, help, showing the whitelist or blacklist, and
 * adding or removing an IP on either list. Arguments are dispatched by their count, and each
 * action checks a permission first. List edits copy the stored string list, change the copy and
 * write it back through main.cf before saving. The get actions put one formatted line into the
 * public WhiteList/BlackList fields, send it and then clear the field, so those fields hold data
 * only during a single call.
 */
package me.caltadex.antiproxy.bukkit.commands;

import java.util.ArrayList;

import me.caltadex.antiproxy.main.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class AntiProxy implements CommandExecutor{
    /**
     * Shared plugin state: the config holder cf, permission names and message texts all come from
     * here.
     */
    Main main;

    public AntiProxy(Main main){
        this.main = main;
    }

    /**
     * Converts '&' colour codes into real colours, e.g. "&cNo" becomes a red "No".
     */
    public String color(String message){
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command cmd, final String label, String[] args) {
        // Both names are accepted, so the short form reaches the same handling as the full command
        // name.
        if (cmd.getName().equalsIgnoreCase("AntiProxy") || cmd.getName().equalsIgnoreCase("ap")) {
            int argCount = args.length;
            // Dispatch by argument count: 1 means reload or help, 2 means get plus a list name, 3
            // means a list name, add or remove, and an IP; any other count gets the no-permission
            // message.
            switch (argCount) {
                case 1:
                    if (args[0].equalsIgnoreCase("reload")) {
                        if (sender.hasPermission(main.antiProxyReload)) {
                            // Config files are reloaded first so that reloadPlugin reads the new
                            // values.
                            main.cf.reloadAll();
                            main.reloadPlugin();
                            sender.sendMessage(color(main.reloadMessage));
                            return true;
                        } else {
                            sender.sendMessage(color(main.noPermission));
                            return true;
                        }
                    }
                    if (args[0].equalsIgnoreCase("Help")) {
                        if (sender.hasPermission("AntiProxy.Help")) {
                            helpMenu(sender);
                            return true;
                        } else {
                            sender.sendMessage(color(main.noPermission));
                            return true;
                        }
                    }
                    // An unknown single argument falls through to the no-permission message rather
                    // than a usage text.
                    sender.sendMessage(color(main.noPermission));
                return true;
                case 2:
                    if (args[0].equalsIgnoreCase("get")) {
                        if (args[1].equalsIgnoreCase("WhiteList")) {
                            if (sender.hasPermission(main.antiProxyWhiteListGet)) {
                                // getWhiteList appends one formatted line to WhiteList; clearing
                                // after sending keeps the next call from showing it twice.
                                getWhiteList();
                                sender.sendMessage(color(main.antiProxyWhiteListHeader));
                                // WhiteList holds exactly one element here, so toString wraps it
                                // in brackets, e.g. "[ip1, ip2, ]" with colour codes between the
                                // entries.
                                sender.sendMessage(color(WhiteList.toString()));
                                WhiteList.clear();
                                return true;
                            } else {
                                sender.sendMessage(color(main.noPermission));
                                return false;
                            }
                        }
                        if (args[1].equalsIgnoreCase("BlackList")) {
                            if (sender.hasPermission(main.antiProxyBlackListGet)) {
                                getBlackList();
                                sender.sendMessage(color(main.antiProxyBlackListHeader));
                                sender.sendMessage(color(BlackList.toString()));
                                BlackList.clear();
                                return true;
                            } else {
                                sender.sendMessage(color(main.noPermission));
                                return false;
                            }
                        }
                        sender.sendMessage(color(main.noPermission));
                        return true;
                    }
                    else {
                        sender.sendMessage(color(main.noPermission));
                        return true;
                    }
                case 3:
                    if (args[0].equalsIgnoreCase("WhiteList")) {
                        if (sender.hasPermission(main.antiProxyWhitelist)) {
                            // The stored list is copied into a mutable list before editing; set
                            // later replaces the whole stored list with this copy.
                            ArrayList<String> whitelist = new ArrayList<>();
                            for (String IPs: main.cf.getWhitelist().getStringList("WhiteList")){
                                whitelist.add(IPs);
                            }
                            if (args[1].equalsIgnoreCase("add")) {
                                if (!whitelist.contains(args[2])) {
                                    whitelist.add(args[2]);
                                    sender.sendMessage(color(main.addedWhitelist));
                                    main.cf.getWhitelist().set("WhiteList", whitelist);
                                    // Saving writes the change to disk; set alone would only
                                    // change the in-memory config.
                                    main.cf.saveWhitelist();
                                    return true;
                                } else {
                                    sender.sendMessage(color(main.alreadyExists));
                                    return true;
                                }
                            }
                            if (args[1].equalsIgnoreCase("remove")) {
                                if (whitelist.contains(args[2])) {
                                    // remove(Object) drops only the first matching entry.
                                    whitelist.remove(args[2]);
                                    sender.sendMessage(color(main.removedWhitelist));
                                    main.cf.getWhitelist().set("WhiteList", whitelist);
                                    main.cf.saveWhitelist();
                                    return true;
                                } else {
                                    sender.sendMessage(color(main.doesntExist));
                                    return true;
                                }
                            }
                            // A second argument other than add or remove ends here with the
                            // no-permission message.
                            sender.sendMessage(color(main.noPermission));
                            return true;
                        }else{
                            sender.sendMessage(color(main.noPermission));
                            return true;
                        }
                    }
                    if (args[0].equalsIgnoreCase("BlackList")){
                        if (sender.hasPermission(main.antiProxyBlackList)) {
                            // Same copy, edit and save sequence as the whitelist branch, using the
                            // BlackList key and the blacklist file.
                            ArrayList<String> blacklist = new ArrayList<>();
                            for (String IPs: main.cf.getBlacklist().getStringList("BlackList")){
                                blacklist.add(IPs);
                            }
                            if (args[1].equalsIgnoreCase("add")) {
                                if (!blacklist.contains(args[2])) {
                                    blacklist.add(args[2]);
                                    sender.sendMessage(color(main.addedBlacklist));
                                    main.cf.getBlacklist().set("BlackList", blacklist);
                                    main.cf.saveBlacklist();
                                    return true;
                                } else {
                                    sender.sendMessage(color(main.alreadyExists));
                                    return false;
                                }
                            }
                            if (args[1].equalsIgnoreCase("remove")) {
                                if (blacklist.contains(args[2])) {
                                    blacklist.remove(args[2]);
                                    sender.sendMessage(color(main.removedBlacklist));
                                    main.cf.getBlacklist().set("BlackList", blacklist);
                                    main.cf.saveBlacklist();
                                    return true;
                                } else {
                                    sender.sendMessage(color(main.doesntExist));
                                    return false;
                                }
                            }
                            sender.sendMessage(color(main.noPermission));
                            return true;
                        }else{
                            sender.sendMessage(color(main.noPermission));
                            return true;
                        }
                    }
                    // A three-argument command whose first word is neither list name leaves the
                    // switch and returns false.
                    break;
                default:
                    sender.sendMessage(color(main.noPermission));
                    return true;
            }
        }
        // false is also returned for any other command name routed to this executor.
        return false;
    }

    /**
     * Scratch buffers for the get actions; each is filled and cleared within one onCommand call.
     */
    public ArrayList<String> WhiteList = new ArrayList<>();
    public ArrayList<String> BlackList = new ArrayList<>();

    /**
     * Builds one string of all whitelisted IPs, each prefixed with the configured colour and
     * followed by a reset and ", "; an empty list yields "".
     */
    public void getWhiteList(){
        String message = "";
        for (String getList: main.cf.getWhitelist().getStringList("WhiteList")){
            // Example: entries a and b give colour+"a"+RESET+", "+colour+"b"+RESET+", ", leaving a
            // trailing separator.
            message = message + main.antiProxyWhiteListColor + getList + ChatColor.RESET + ", ";
        }
        WhiteList.add(message);
    }

    /**
     * Same as getWhiteList, but over the blacklist entries with the blacklist colour.
     */
    public void getBlackList(){
        String message = "";
        for (String getList: main.cf.getBlacklist().getStringList("BlackList")){
            message = message + main.antiProxyBlackListColor + getList + ChatColor.RESET + ", ";
        }
        BlackList.add(message);
    }

    /**
     * Sends a fixed help text built from ChatColor constants; it does not pass through color().
     */
    public void helpMenu(CommandSender sender){
        sender.sendMessage(ChatColor.LIGHT_PURPLE + "==========" + ChatColor.BLACK + "[" + ChatColor.BLUE + "AntiProxy" + ChatColor.BLACK + "]" + ChatColor.LIGHT_PURPLE + "==========");
        sender.sendMessage(ChatColor.GRAY + "Base Command can be /ap or /antiproxy");
        sender.sendMessage(ChatColor.GRAY + "/AntiProxy get [Blacklist/Whitelist]" + ChatColor.DARK_GRAY + "->" + ChatColor.GREEN + "Returns the list of IP's in the current list.");
        sender.sendMessage(ChatColor.GRAY + "/AntiProxy add [Blacklist/Whitelist] [IPHere]" + ChatColor.DARK_GRAY + "->" + ChatColor.GREEN + "Adds IP the selected list.");
        sender.sendMessage(ChatColor.GRAY + "/AntiProxy remove [Blacklist/Whitelist]" + ChatColor.DARK_GRAY + "->" + ChatColor.GREEN + "Removes IP from the sected list.");
        sender.sendMessage(ChatColor.GRAY + "/AntiProxy reload" + ChatColor.DARK_GRAY + "->" + ChatColor.GREEN + "Reloads the config file for AntiProxy");
        sender.sendMessage(ChatColor.LIGHT_PURPLE + "=============================");
    }
}
