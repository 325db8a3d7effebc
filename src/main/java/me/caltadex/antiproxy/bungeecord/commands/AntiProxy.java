/*
 * Handles the antiproxy command, also answering to "ap", and chooses an action from the number of
 * arguments. One argument reloads the configuration. Two print the stored whitelist or blacklist.
 * Three add an entry to one of those lists or remove one. Each branch checks a permission node
 * cached in Main before it acts, and replies with a colour-translated message also taken from
 * Main. List edits go through main.cf and are saved at once, so the login listener sees them on
 * the next connection.
 */
package me.caltadex.antiproxy.bungeecord.commands;

import java.util.ArrayList;

import me.caltadex.antiproxy.bungeecord.main.Main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class AntiProxy extends Command {
    Main main = null;
    public AntiProxy(Main main){
        // Registers with no command-level permission, so every permission check happens inside
        // execute.
        super("antiproxy", null, new String[]{"ap"});
        this.main = main;
    }

    /**
     * Turns '&'-prefixed colour codes into the form BungeeCord renders, e.g. "&cDenied" shows
     * "Denied" in red.
     */
    public String color(String message){
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        int argCount = args.length;
        // Any other argument count, or an unrecognised keyword within a matched count, falls
        // through without any reply to the sender.
        if(argCount == 1){
            if(args[0].equalsIgnoreCase("reload")){
                if(sender.hasPermission(main.antiProxyReload)){
                    // Files are reloaded before registerVars so the cached messages and permission
                    // nodes are read from the fresh configuration.
                    main.cf.reloadAll();
                    main.registerVars();
                    sender.sendMessage(new TextComponent(color(main.reloadMessage)));
                }else{
                    sender.sendMessage(new TextComponent(color(main.noPermission)));
                }
            }
        }else if(argCount == 2){
            if(args[0].equalsIgnoreCase("get")){
                if(args[1].equalsIgnoreCase("WhiteList")){
                    if(sender.hasPermission(main.antiProxyWhiteListGet)){
                        // getWhiteList appends a single joined string to the WhiteList field,
                        // which ArrayList.toString then prints wrapped in brackets.
                        getWhiteList(); // Get Values
                        sender.sendMessage(new TextComponent(color(main.antiProxyWhiteListHeader)));
                        sender.sendMessage(new TextComponent(color(WhiteList.toString())));
                        // Clearing keeps the field empty between requests; without it each listing
                        // would also repeat every earlier one.
                        WhiteList.clear();
                    }else{
                        sender.sendMessage(new TextComponent(color(main.noPermission)));
                    }
                }else if(args[1].equalsIgnoreCase("BlackList")){
                    if(sender.hasPermission(main.antiProxyBlackListGet)){
                        getBlackList();
                        sender.sendMessage(new TextComponent(color(main.antiProxyBlackListHeader)));
                        sender.sendMessage(new TextComponent(color(BlackList.toString())));
                        BlackList.clear();
                    }else{
                        sender.sendMessage(new TextComponent(color(main.noPermission)));
                    }
                }
            }
        }
        else if(argCount == 3){
            if(args[0].equalsIgnoreCase("WhiteList")){
                if(sender.hasPermission(main.antiProxyWhitelist)){
                    // A mutable copy is built because the list is edited and then written back
                    // whole with set.
                    ArrayList<String> whitelist = new ArrayList<>();
                    for(String IPs : main.cf.getWhitelist().getStringList("WhiteList")){
                        whitelist.add(IPs);
                    }
                    if(args[1].equalsIgnoreCase("add")){
                        if(whitelist.contains(args[2]) == false){
                            whitelist.add(args[2]);
                           sender.sendMessage(new TextComponent(color(main.addedWhitelist)));
                            // The whole list replaces the "WhiteList" key, and saveWhitelist
                            // persists it so the listener reads the new contents.
                            main.cf.getWhitelist().set("WhiteList", whitelist);
                            main.cf.saveWhitelist();
                        }else{
                            sender.sendMessage(new TextComponent(color(main.alreadyExists)));
                        }
                    }else if(args[1].equalsIgnoreCase("remove")){
                        if(whitelist.contains(args[2])){
                            // ArrayList.remove(Object) drops the first equal entry only; add
                            // refuses duplicates, so normally there is just one.
                            whitelist.remove(args[2]);
                            sender.sendMessage(new TextComponent(color(main.removedWhitelist)));
                            main.cf.getWhitelist().set("WhiteList", whitelist);
                            main.cf.saveWhitelist();
                        }else{
                            sender.sendMessage(new TextComponent(color(main.doesntExist)));
                        }
                    }
                }else{
                    sender.sendMessage(new TextComponent(color(main.noPermission)));
                }
            }
            else if(args[0].equalsIgnoreCase("BlackList")){
                if(sender.hasPermission(main.antiProxyBlackList)){
                    // Mirrors the whitelist branch for the "BlackList" key, with its own
                    // permission node and save call.
                    ArrayList<String> blacklist = new ArrayList<>();
                    for(String IPs : main.cf.getBlacklist().getStringList("BlackList")){
                        blacklist.add(IPs);
                    }
                    if(args[1].equalsIgnoreCase("add")){
                        if(blacklist.contains(args[2]) == false){
                            blacklist.add(args[2]);
                            sender.sendMessage(new TextComponent(color(main.addedBlacklist)));
                            main.cf.getBlacklist().set("BlackList", blacklist);
                            main.cf.saveBlacklist();
                        }else{
                            sender.sendMessage(new TextComponent(color(main.alreadyExists)));
                        }
                    }else if(args[1].equalsIgnoreCase("remove")){
                        if(blacklist.contains(args[2])){
                            blacklist.remove(args[2]);
                            sender.sendMessage(new TextComponent(color(main.removedBlacklist)));
                            main.cf.getBlacklist().set("BlackList", blacklist);
                            main.cf.saveBlacklist();
                        }else{
                            sender.sendMessage(new TextComponent(color(main.doesntExist)));
                        }
                    }
                }else{
                    sender.sendMessage(new TextComponent(color(main.noPermission)));
                }
            }
        }
    }

    /**
     * Scratch buffers filled by getWhiteList and getBlackList and cleared by execute right after
     * printing.
     */
    public ArrayList<String> WhiteList = new ArrayList<>();
    public ArrayList<String> BlackList = new ArrayList<>();

    /**
     * Joins every whitelisted entry, each prefixed with the configured colour and followed by a
     * reset and ", ", e.g. entries a and b with colour "&a" give "&aa§r, &ab§r, ". An empty list
     * adds "", which prints as "[]".
     */
    public void getWhiteList(){
        String message = "";
        for(String getList : main.cf.getWhitelist().getStringList("WhiteList")){
            message += main.antiProxyWhiteListColor + getList + ChatColor.RESET + ", ";
        }
        WhiteList.add(message);
    }

    /**
     * Same as getWhiteList, but for the "BlackList" key and the blacklist colour.
     */
    public void getBlackList(){
        String message = "";
        for(String getList : main.cf.getBlacklist().getStringList("BlackList")){
            message += main.antiProxyBlackListColor + getList + ChatColor.RESET + ", ";
        }
        BlackList.add(message);
    }


}
