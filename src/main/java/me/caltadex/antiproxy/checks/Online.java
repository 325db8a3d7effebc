/*
 * Screens each asynchronous pre-login. Addresses that are not loopback are looked up through
 * IPQSDetection using settings read from Main. The first enabled risk category found in the reply
 * is fired as a VPNDetectionEvent and then punished according to the configured type. Loopback
 * addresses are punished only when localhost blocking is on. Punishment kicks, name-bans or
 * IP-bans the player with a message built from placeholders.
 */
package me.caltadex.antiproxy.checks;

import java.io.IOException;

import me.caltadex.antiproxy.api.VPNDetectionEvent;
import me.caltadex.antiproxy.bukkit.api.IPQSDetection;
import me.caltadex.antiproxy.bukkit.api.IPQSResponse;
import me.caltadex.antiproxy.main.Main;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent.Result;

public class Online implements Listener {
	Main main;

	public Online(Main main) {
		this.main = main;
	}

	public String color(String color) {
		return ChatColor.translateAlternateColorCodes('&', color);
	}

	@EventHandler
	public void checkLogin(final AsyncPlayerPreLoginEvent e) {
		try {
			final String ip = e.getAddress().getHostAddress();
			if (!isLocal(ip)) {
				// A fresh client is built for each login from the current key, timeout and
				// strictness, so a reload takes effect from the next login.
				final IPQSDetection vpn = new IPQSDetection(main.APIKey, main.timeout, main.strictness);
				if (main.useSSL) vpn.useSSL();
				final IPQSResponse resp = vpn.getResponse(ip);
				if (resp.success) {
					final String type;
					// The checks run in a fixed order and the first flag that is both set and
					// enabled wins: a crawler that is also a VPN, with crawlers unblocked and VPNs
					// blocked, yields VPN.
					if (resp.is_crawler && main.blockCrawler) {
						type = "Crawler";
					} else if (resp.mobile && main.blockMobile) {
						type = "Mobile";
					} else if (resp.proxy && main.blockProxy) {
						type = "Proxy";
					} else if (resp.vpn && main.blockVPN) {
						type = "VPN";
					} else if (resp.tor && main.blockTor) {
						type = "Tor";
					} else {
						type = "None";
					}
					// The message is built even when the type is None. Colour codes are applied
					// only when it becomes the kick message, so the ban reason keeps the raw text.
					final String finalMessage = main.punishMessage.replace("{asn}", resp.ASN)
							.replace("{isp}", resp.ISP)
							.replace("{country}", resp.country_code)
							.replace("{region}", resp.region)
							.replace("{city}", resp.city)
							.replace("{org}", "" + resp.organization)
							.replace("{lat}", resp.latitude)
							.replace("{lon}", resp.longitude)
							.replace("{timezone}", resp.timezone)
							.replace("{host}", resp.host)
							.replace("{score}", "" + resp.fraud_score)
							.replace("{status}", resp.success.toString())
							.replace("{message}", resp.message)
							.replace("{requestID}", resp.request_id)
							.replace("{type}", type)
							.replace("{playerName}", e.getName())
							.replace("{ip}", e.getAddress().getHostAddress())
							.replace("{newline}", System.lineSeparator());
					if (!type.equalsIgnoreCase("None")) {
						Bukkit.getServer().getPluginManager().callEvent(new VPNDetectionEvent(e.getName(), e.getUniqueId(), ip, resp.host, resp.country_code, type));
						// The setting is compared ignoring case; any other value still fires the
						// event but lets the player in.
						if (main.punishment.equalsIgnoreCase("kick")) {
							e.setKickMessage(color(finalMessage));
							e.setLoginResult(Result.KICK_OTHER);
						} else if (main.punishment.equalsIgnoreCase("ban")) {
							e.setKickMessage(color(finalMessage));
							e.setLoginResult(Result.KICK_BANNED);
							Bukkit.getBanList(BanList.Type.NAME).addBan(e.getName(), finalMessage, null, "[AntiProxy]");
						} else if (main.punishment.equalsIgnoreCase("ipban")) {
							e.setKickMessage(color(finalMessage));
							e.setLoginResult(Result.KICK_BANNED);
							main.getServer().banIP(ip);
						}
					}
				}
			} else if (isLocal(ip) && main.blockLocalhost) {
				if (main.punishment.equalsIgnoreCase("kick")) {
					e.setKickMessage(color(main.LocalHostPunishMessage));
					e.setLoginResult(Result.KICK_OTHER);
				} else if (main.punishment.equalsIgnoreCase("ban")) {
					e.setKickMessage(color(main.LocalHostPunishMessage));
					e.setLoginResult(Result.KICK_BANNED);
					Bukkit.getBanList(BanList.Type.NAME).addBan(e.getName(), main.LocalHostPunishMessage, null, "[AntiProxy]");
				} else if (main.punishment.equalsIgnoreCase("ipban")) {
					e.setKickMessage(color(main.LocalHostPunishMessage));
					e.setLoginResult(Result.KICK_BANNED);
					main.getServer().banIP(ip);
				}
			}
		} catch (IOException ex) {
			// When the lookup fails, the login result is left untouched, so the player joins.
			ex.printStackTrace();
		}
	}

	public boolean isLocal(String IP) {
		return IP.startsWith("127.") || IP.equals("0:0:0:0:0:0:0:1");
	}
}
