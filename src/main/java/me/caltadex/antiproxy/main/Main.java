package me.caltadex.antiproxy.main;

import me.caltadex.antiproxy.checks.Online;
import me.caltadex.antiproxy.command.Commands;

import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	public Plugin instance;

	public String APIKey;
	public int timeout;
	public int strictness;
	public boolean useSSL;
	public boolean blockVPN;
	public boolean blockMobile;
	public boolean blockProxy;
	public boolean blockTor;
	public boolean blockCrawler;
	public String punishment;
	public String punishMessage;
	public String noReloadPerm;
	public String reloadMessage;
	public Permission reloadPerm;
	public boolean blockLocalhost;
	public String LocalHostPunishMessage;

	/**
	 * Config must be saved and read before the listener is registered, since Online reads Main's
	 * fields on every login.
	 */
	public void onEnable() {
		instance = this;
		saveDefaultConfig();
		setVars();
		getServer().getPluginManager().registerEvents(new Online(this), this);
		getCommand("AntiProxy").setExecutor(new Commands(this));
		new Metrics(this);
	}

	public void onDisable() {
		instance = null;
	}

	/**
	 * Copies config values into public fields read by Online and Commands. Missing keys give null
	 * strings, zero ints and false booleans, so a null punishment or message would throw during a
	 * login check.
	 */
	public void setVars() {
		APIKey = getConfig().getString("Options.APIKey");
		timeout = getConfig().getInt("Options.Timeout");
		strictness = getConfig().getInt("Options.Strictness");
		blockVPN = getConfig().getBoolean("BlockList.VPN");
		blockMobile = getConfig().getBoolean("BlockList.Mobile");
		blockProxy = getConfig().getBoolean("BlockList.Proxy");
		blockTor = getConfig().getBoolean("BlockList.Tor");
		blockCrawler = getConfig().getBoolean("BlockList.Crawlers");
		punishment = getConfig().getString("Options.Punishment");
		punishMessage = getConfig().getString("Messages.PunishmentMessage");
		useSSL = getConfig().getBoolean("Options.UseSSL");
		noReloadPerm = getConfig().getString("Messages.NoReloadPerms");
		reloadMessage = getConfig().getString("Messages.ReloadSuccess");
		// Registers the configured permission node; addPermission throws if a permission with that
		// name already exists, so calling this twice in one run fails.
		reloadPerm = new Permission(getConfig().getString("Options.ReloadPerm"));
		getServer().getPluginManager().addPermission(reloadPerm);
		LocalHostPunishMessage = getConfig().getString("Messages.LocalHostPunishMessage");
		blockLocalhost = getConfig().getBoolean("BlockList.Localhost");
	}
}
