/*
 * Checks each joining player's address before login completes and refuses proxied or blacklisted
 * addresses. A blacklisted IP is punished at once, and a whitelisted one is let through unchecked.
 * Any other IP goes to one of two detection services, chosen by main.useLightweight. Every refusal
 * first fires VPNDetectionEvent, which this class also handles, to notify staff holding the notify
 * permission and to write a log line; the punishment comes from main.punishType and takes effect
 * by setting the login result on the pre-login event.
 */
package me.caltadex.antiproxy.bukkit.listeners;

import java.io.IOException;
import java.util.ArrayList;

import me.caltadex.antiproxy.bukkit.api.IPQSDetection;
import me.caltadex.antiproxy.bukkit.api.IPQSResponse;
import me.caltadex.antiproxy.bukkit.api.PCDetection;
import me.caltadex.antiproxy.bukkit.api.PCResponse;
import me.caltadex.antiproxy.api.VPNDetectionEvent;
import me.caltadex.antiproxy.main.Main;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class BukkitLoginListener implements Listener{
    Main main;

    public BukkitLoginListener(Main main){
        this.main = main;
    }

    public String color(String message){
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    @EventHandler
    public void preLogin(AsyncPlayerPreLoginEvent e){
        String ip = e.getAddress().getHostAddress();
        // The blacklist is checked first, so an IP on both lists is punished.
        if (isBlacklisted(ip)){
            //Blacklisted Ip
            Bukkit.getServer().getPluginManager().callEvent(new VPNDetectionEvent(e.getName(), e.getUniqueId(), ip, null, null, null));
            // contains lets the type match inside longer text, and kick is tested first, so "kick"
            // anywhere wins; "ipban" skips the ban branch because of its exclusion and reaches the
            // last branch.
            if (main.punishType.equalsIgnoreCase("kick") || main.punishType.contains("kick")){
                //Kick
                e.setKickMessage(color(main.blackListPunishMessage));
                e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
            } else if ((main.punishType.equalsIgnoreCase("ban") || main.punishType.contains("ban")) && !main.punishType.contains("ipban")){
                //Ban
                Bukkit.getBanList(BanList.Type.NAME).addBan(e.getName(), color(main.blackListPunishMessage), null, color(main.prefix));
                e.setKickMessage(color(main.blackListPunishMessage));
                e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
            } else if (main.punishType.equalsIgnoreCase("ipban") || main.punishType.contains("ipban")){
                //IPBan
                e.setKickMessage(color(main.blackListPunishMessage));
                e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
                Bukkit.getServer().banIP(ip);
            }
        } else if (!isWhitelisted(ip)){
            //Not blacklisted and not Whiteslited. Go to checking
            if (main.useLightweight) {
                PCDetection vpnDetect;
                // Both branches build the same client; the SSL branch only switches the scheme
                // afterwards.
                if (main.useSSL) {
                    vpnDetect = new PCDetection(main.APIKey, main.timeout);
                    vpnDetect.useSSL();
                } else {
                    vpnDetect = new PCDetection(main.APIKey, main.timeout);
                }
                try {
                    PCResponse resp = vpnDetect.getResponse(ip);
                    // Punishment happens only when ip is present and proxy equals "yes", ignoring
                    // case.
                    if (resp.ip != null && resp.proxy.equalsIgnoreCase("yes")) {
                        Bukkit.getServer().getPluginManager().callEvent(new VPNDetectionEvent(e.getName(), e.getUniqueId(), ip, null, null, null));
                        if (main.punishType.equalsIgnoreCase("kick") || main.punishType.contains("kick")) {
                            //Kick
                            e.setKickMessage(color(main.punishMessage));
                            e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
                        } else if ((main.punishType.equalsIgnoreCase("ban") || main.punishType.contains("ban")) && !main.punishType.contains("ipban")) {
                            //Ban
                            Bukkit.getBanList(BanList.Type.NAME).addBan(e.getName(), color(main.punishMessage), null, color(main.prefix));
                            e.setKickMessage(color(main.punishMessage));
                            e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
                        } else if (main.punishType.equalsIgnoreCase("ipban") || main.punishType.contains("ipban")) {
                            //IPBan
                            Bukkit.getServer().banIP(ip);
                            e.setKickMessage(color(main.punishMessage));
                            e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
                        }
                    }
                    // A null ip is treated as a failed lookup: the player is let in and the
                    // service's error and warning texts are logged.
                    if (resp.ip == null) {
                        //Error Has Occured. Log out reason.
                        Bukkit.getLogger().info(color(main.prefix + " Player cannot be checked, please check ProxyCheck Dashboard"));
                        Bukkit.getLogger().info(color(main.prefix + " Error Message: ") + resp.error);
                        Bukkit.getLogger().info(color(main.prefix + " Warning Message: ") + resp.warning);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                IPQSDetection vpnDetect;
                if (main.useSSL){
                    vpnDetect = new IPQSDetection(main.APIKey, main.timeout, main.strictness);
                    vpnDetect.useSSL();
                }else {
                    vpnDetect = new IPQSDetection(main.APIKey, main.timeout, main.strictness);
                }
                try {
                    IPQSResponse rsp = vpnDetect.getResponse(ip);
                    // When success is false nothing is blocked and only the returned errors are
                    // logged.
                    if (rsp.success) {
                        // Any one of the vpn, proxy, tor or crawler flags is enough to refuse the
                        // login.
                        if (rsp.vpn || rsp.proxy || rsp.tor || rsp.is_crawler){
                            // Placeholders in punishMessage are filled from the reply, e.g.
                            // "{prefix} VPN {isvpn}" becomes prefix + " VPN true"; {newline}
                            // becomes the platform line separator.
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
                            Bukkit.getServer().getPluginManager().callEvent(new VPNDetectionEvent(e.getName(), e.getUniqueId(), ip, null, null, null));
                            if (main.punishType.equalsIgnoreCase("kick") || main.punishType.contains("kick")) {
                                //Kick
                                e.setKickMessage(color(finalMessage));
                                e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
                            } else if ((main.punishType.equalsIgnoreCase("ban") || main.punishType.contains("ban")) && !main.punishType.contains("ipban")) {
                                //Ban
                                Bukkit.getBanList(BanList.Type.NAME).addBan(e.getName(), color(finalMessage), null, color(main.prefix));
                                e.setKickMessage(color(finalMessage));
                                e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
                            } else if (main.punishType.equalsIgnoreCase("ipban") || main.punishType.contains("ipban")) {
                                //IPBan
                                Bukkit.getServer().banIP(ip);
                                e.setKickMessage(color(finalMessage));
                                e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
                            }
                        }
                    } else {
                        Bukkit.getLogger().info(color(main.prefix) + " " + rsp.errors);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @EventHandler
    public void notifyAdmins(VPNDetectionEvent e){
        // Handlers run on the thread that called callEvent, which here is the async pre-login
        // thread.
        for (Player p : Bukkit.getOnlinePlayers()){
            if (p.hasPermission(main.failedLoginNotify)){
                // e.getPlayer() + "" turns a null into the text "null" rather than throwing.
                String finalmessage = main.NotifyAdminMessage.replace("{Player}", e.getPlayer() + "").replace("{IP}", e.getIp() + "");
                p.sendMessage(color(finalmessage));
            }
        }
    }

    @EventHandler
    public void logStuffs(VPNDetectionEvent e){
        // Runs for every detection, blacklist hits included, and writes through the plugin's file
        // logger.
        main.fileLogger.formatMessage("Player: " + e.getPlayer() + " UUID: " + e.getUuid() + " Has tried to login with a potential proxied IP of " + e.getIp());
    }

    /**
     * Scratch lists reused across calls; each check clears its list and refills it from the
     * config, one login thread at a time.
     */
    ArrayList<String> white = new ArrayList<>();
    ArrayList<String> black = new ArrayList<>();

    /**
     * Reads the stored WhiteList entries on every call, so edits made by the command apply at the
     * next login without a restart; matching is exact string equality.
     */
    public synchronized boolean isWhitelisted(String ip){
        white.clear();
        for (String whitelisted : main.cf.getWhitelist().getStringList("WhiteList")){
            white.add(whitelisted);
        }
        if (white.contains(ip)){
            return true;
        }
        return false;
    }

    /**
     * Same as isWhitelisted, checked against the BlackList key of the blacklist config.
     */
    public synchronized boolean isBlacklisted(String ip){
        black.clear();
        for (String blacklisted : main.cf.getBlacklist().getStringList("BlackList")){
            black.add(blacklisted);
        }
        if (black.contains(ip)){
            return true;
        }
        return false;
    }

}
