/*
 * Decides at pre-login whether each incoming connection is refused. The address is checked against
 * the stored whitelist first, which lets it through untouched. Next it is checked against the
 * blacklist, which refuses it. Otherwise one of two lookup services is queried, depending on
 * Main.useLightweight. Every refusal fires a VPNDetectionEvent, which this listener also receives
 * to notify permitted online players and to write a log line.
 */
package me.caltadex.antiproxy.bungeecord.listeners;

import java.io.IOException;
import java.util.ArrayList;

import me.caltadex.antiproxy.bukkit.api.IPQSDetection;
import me.caltadex.antiproxy.bukkit.api.IPQSResponse;
import me.caltadex.antiproxy.bukkit.api.PCDetection;
import me.caltadex.antiproxy.bukkit.api.PCResponse;
import me.caltadex.antiproxy.bungeecord.api.VPNDetectionEvent;
import me.caltadex.antiproxy.bungeecord.main.Main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BungeeLoginListener implements Listener {
    /*
    INFO: This class handles logins and uses instances of the API classes to format the output
    & detect if a player is using a VPN or not.
     */
    Main main = null;
    public BungeeLoginListener(Main main){
        this.main = main;
    }

    public String color(String message){
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    @EventHandler
    public void onLogin(PreLoginEvent e){
        // This host string is the key compared against list entries, so entries must be written in
        // the same textual form.
        String ip = e.getConnection().getAddress().getHostString();
        String name = e.getConnection().getName();
        // Whitelisted addresses skip both the blacklist and any remote lookup.
        if(isWhitelisted(ip)){
            // Make sure to remove IP from List
            whitelist.remove(ip);
            return;
        }
        if(isBlacklisted(ip)){
            // The event is fired before cancelling, so notifyAdmins and logStuffs run for
            // blacklist hits as well as for lookup hits.
            main.getProxy().getPluginManager().callEvent(new VPNDetectionEvent(e.getConnection().getName(), e.getConnection().getUniqueId(), e.getConnection().getAddress().getHostString()));
            // Make sure to remove IP from List
            blacklist.remove(ip);
            e.setCancelled(true);
            e.setCancelReason(new BaseComponent[]{new TextComponent(color(main.blackListPunishMessage))});
            return;
        }
        // Lightweight mode uses PCDetection and looks only at its proxy field; the other branch
        // uses IPQSDetection with the configured strictness.
        if(main.useLightweight){
            PCDetection pc = new PCDetection(main.APIKey, main.timeout);
            if(main.useSSL){
                pc.useSSL();
            }
            try{
            PCResponse resp = pc.getResponse(ip);
            // A null ip marks a failed lookup: the error and warning go to the console and the
            // login is allowed.
            if(resp.ip == null){
                main.getProxy().getConsole().sendMessage(new TextComponent(color(main.prefix + " " + resp.error)));
                main.getProxy().getConsole().sendMessage(new TextComponent(color(main.prefix + " " + resp.warning)));
            }else{
                // A proxy value containing "yes" is refused with the blacklist message, not the
                // templated punishment message.
                if(resp.proxy.contains("yes")){
                    main.getProxy().getPluginManager().callEvent(new VPNDetectionEvent(e.getConnection().getName(), e.getConnection().getUniqueId(), e.getConnection().getAddress().getHostString()));
                    e.setCancelled(true);
                    e.setCancelReason(new BaseComponent[]{new TextComponent(color(main.blackListPunishMessage))});
                }
            }
        }catch(IOException ex){
            // On an I/O failure the stack trace is printed and the login proceeds, since the event
            // was never cancelled.
            ex.printStackTrace();
        }
        }else{
        IPQSDetection vpnDetect = new IPQSDetection(main.APIKey, main.timeout, main.strictness);
            if(main.useSSL){
            vpnDetect.useSSL();
        }
        try{
            IPQSResponse rsp = vpnDetect.getResponse(ip);
            if(rsp.success){
                // Refusal needs a vpn, proxy, tor or crawler flag; a mobile flag alone lets the
                // player in.
                if(!rsp.vpn && !rsp.proxy && !rsp.tor && !rsp.is_crawler){
                    return;
                }
                main.getProxy().getPluginManager().callEvent(new VPNDetectionEvent(e.getConnection().getName(), e.getConnection().getUniqueId(), e.getConnection().getAddress().getHostString()));
                // Each {placeholder} is replaced by the matching response field; booleans and the
                // score are turned into text by joining with "", and {newline} becomes the
                // platform line separator.
                String finalMessage = main.punishMessage
                        .replace("{prefix}", main.prefix)
                        .replace("{asn}", rsp.ASN)
                        .replace("{isp}", rsp.ISP)
                        .replace("{isproxy}", rsp.proxy + "")
                        .replace("{istor}", rsp.tor + "")
                        .replace("{isvpn}", rsp.vpn + "")
                        .replace("{ismobile}", rsp.mobile + "")
                        .replace("{iscrawler}", rsp.is_crawler + "")
                        .replace("{country}", rsp.country_code)
                        .replace("{region}", rsp.region)
                        .replace("{city}", rsp.city)
                        .replace("{lat}", rsp.latitude)
                        .replace("{lon}", rsp.longitude)
                        .replace("{timezone}", rsp.timezone)
                        .replace("{host}", rsp.host)
                        .replace("{score}", rsp.fraud_score + "")
                        .replace("{status}", rsp.success + "")
                        .replace("{message}", rsp.message)
                        .replace("{requestID}", rsp.request_id)
                        .replace("{newline}", System.lineSeparator());
                e.setCancelled(true);
                e.setCancelReason(new BaseComponent[]{new TextComponent(color(finalMessage))});
            }else{
                // An unsuccessful response lets the player in and prints the returned errors to
                // the console.
                ProxyServer.getInstance().getConsole().sendMessage(new TextComponent(rsp.errors.toString()));
                return;
            }
        }catch(IOException ex){
            ex.printStackTrace();
              return;
        }
        }
    }

    /**
     * Runs for every VPNDetectionEvent passed to the plugin manager and messages only online
     * players who hold the notify permission.
     */
    @EventHandler
    public void notifyAdmins(VPNDetectionEvent e){
        for(ProxiedPlayer player : ProxyServer.getInstance().getPlayers()){
            if(player.hasPermission(main.failedLoginNotify)){
                String finalmessage = main.NotifyAdminMessage
                        .replace("{Player}", e.getPlayer())
                        .replace("{IP}", e.getIp());
                player.sendMessage(new TextComponent(color(finalmessage)));
            }
        }
    }

    @EventHandler
    public void logStuffs(VPNDetectionEvent e){
        // Writes one line per detection through the plugin's file logger.
        main.fileLogger.formatMessage("Player: " + e.getPlayer() + " UUID: " + e.getUuid() + " Has tried to login with a potential proxied IP of " + e.getIp());
    }

    /**
     * Cleared and refilled on each lookup below, so they hold only the lists read during the last
     * check.
     */
    public ArrayList<String> whitelist = new ArrayList<>();
    public ArrayList<String> blacklist = new ArrayList<>();

    /**
     * Reads the "WhiteList" string list fresh on each login, so command edits apply without a
     * reload; matching is exact and case-sensitive.
     */
    public boolean isWhitelisted(String IP){
        whitelist.clear();
        for(String iplist : main.cf.getWhitelist().getStringList("WhiteList")){
            whitelist.add(iplist);
        }
        if(whitelist.contains(IP)){
            return true;
        }else{
            return false;
        }
    }

    public boolean isBlacklisted(String IP){
        blacklist.clear();
        for(String iplist : main.cf.getBlacklist().getStringList("BlackList")){
            blacklist.add(iplist);
        }
        if(blacklist.contains(IP)){
            return true;
        }else{
            return false;
        }

    }

}
