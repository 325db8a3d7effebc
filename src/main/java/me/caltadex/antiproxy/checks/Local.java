/*
 * Decides how a joining player is turned away during the asynchronous pre-login stage. The
 * punishment message and punish type are read once from config when the listener is built. On each
 * login, the message's placeholders such as {isp} or {score} are filled from the lookup fields.
 * The punish type then chooses between a kick, a name ban plus kick, or a banned-result kick.
 */
package me.caltadex.antiproxy.checks;

import java.util.UUID;

import me.caltadex.antiproxy.main.Main;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class Local implements Listener{


	Main main;

	/**
	 * Both values are cached here, so later config edits reach this listener only when a new
	 * instance is constructed.
	 */
	public Local(Main plugin){
		this.main = plugin;
		// Read config only after main is set
		punishMsg = main.getConfig().getString("Messages.PunishMessage");
		punishType = main.getConfig().getString("Options.PunishType");
	}

	private String punishMsg;
	private String punishType;
	/**
	 * Per-login values kept in fields, so one instance holds only the values of the most recent
	 * login.
	 */
	private Player player;
	private String ip;
	private UUID uuid;
	private String ASN;
	private String ISP;
	private String proxy;
	private String tor;
	private String vpn;
	private String mobile;
	private String iscrawler;
	private String countryCode;
	private String region;
	private String city;
	private String org;
	private String lat;
	private String lon;
	private String timezone;
	private String host;
	private String fraudscore;
	private String status;
	private String message;
	private String requestID;

	private String type;

	public String color(String message){
		return ChatColor.translateAlternateColorCodes('&', message);
	}


	/**
	 * Initial PreLogin Event When Players Try To Join
	 */
	public synchronized void onLogin(AsyncPlayerPreLoginEvent e){
		this.ip = e.getAddress().getHostAddress();
		this.uuid = e.getUniqueId();
		this.player = Bukkit.getServer().getPlayer(uuid);

		String finalmessage = punishMsg.replace("{asn}", ASN).replace("{isp}", ISP).replace("{isproxy}", proxy).replace("{istor}", tor)
				.replace("{isvpn}", vpn).replace("{ismobile}", mobile).replace("{iscrawler}", iscrawler)
				.replace("{country}", countryCode).replace("{region}", region).replace("{city}", city).replace("{org}", org).replace("{lat}", lat)
				.replace("{lon}", lon).replace("{timezone}", timezone).replace("{host}", host).replace("{score}", fraudscore).replace("{status}", status)
				.replace("{message}", message).replace("{requestID}", requestID);
		if(main.online == false){

		}
		// punishType is compared ignoring case, so "Kick" and "KICK" both match; any other value
		// leaves the login result unchanged.
		if(punishType.equalsIgnoreCase("kick")) {
			e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
			e.setKickMessage(color(finalmessage));
		}else if(punishType.equalsIgnoreCase("ban")){
			e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
			// The ban is recorded under the player's name, with no expiry date (null) and
			// "[AntiProxy]" as its source.
			Bukkit.getBanList(BanList.Type.NAME).addBan(e.getName(), finalmessage, null, "[AntiProxy]");
			e.setKickMessage(color(finalmessage));
		}else if(punishType.equalsIgnoreCase("ipban")){
			e.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_BANNED);
			e.setKickMessage(color(finalmessage));
			Bukkit.getServer().banIP(this.ip);
		}
	}
}
