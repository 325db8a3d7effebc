/*
 * Bukkit entry point that copies config.yml into public fields, which the login listeners and the
 * command read directly, and then wires up those listeners, the AntiProxy command and Metrics.
 * setVars and registerVars both fill fields from the config and overlap on several keys.
 * reloadPlugin rereads the file and then reruns both. setVars also registers the reload
 * permission, so each later call must follow the removal done on reload.
 */
package me.caltadex.antiproxy.main;

import me.caltadex.antiproxy.bukkit.commands.AntiProxy;
import me.caltadex.antiproxy.bukkit.listeners.BukkitLoginListener;
import me.caltadex.antiproxy.bukkit.util.CustomConfigs;
import me.caltadex.antiproxy.bukkit.util.FileLogger;
import me.caltadex.antiproxy.checks.Online;

import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	/**
	 * Set to this plugin on enable and cleared on disable.
	 */
	public Plugin instance;
	/**
	 * Both helpers are built with this plugin when the object is constructed, before onEnable;
	 * cf.makeFiles is called only from onEnable.
	 */
	public CustomConfigs cf = new CustomConfigs(this);
	public FileLogger fileLogger = new FileLogger(this);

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
	public boolean online;

	/**
	 * The fields from here down are filled by registerVars.
	 */
	public boolean useLightweight;
	public String punishType;
	public String prefix;
	public String blackListPunishMessage;
	public String noPermission;
	public String addedBlacklist;
	public String removedBlacklist;
	public String addedWhitelist;
	public String removedWhitelist;
	public String NotifyAdminMessage;
	public String antiProxyReload;
	public String antiProxyWhitelist;
	public String antiProxyBlackList;
	public String antiProxyWhiteListGet;
	public String antiProxyBlackListGet;
	public String failedLoginNotify;
	public String antiProxyWhiteListColor;
	public String antiProxyBlackListColor;
	public String antiProxyWhiteListHeader;
	public String antiProxyBlackListHeader;
	public String alreadyExists;
	public String doesntExist;

	public void onEnable() {
		instance = this;
		// Writes the bundled config.yml when none exists, so the reads below have a file to work
		// from.
		saveDefaultConfig();
		cf.makeFiles();
		// Settings are loaded before the listeners are registered, so the first login already sees
		// them; registerVars then rewrites the shared keys with the same values.
		setVars();
		registerVars();
		// Both listeners receive this instance and read its fields at login time, so a reload
		// changes their behaviour without registering them again.
		getServer().getPluginManager().registerEvents(new Online(this), this);
		getServer().getPluginManager().registerEvents(new BukkitLoginListener(this), this);
		getCommand("AntiProxy").setExecutor(new AntiProxy(this));
		new Metrics(this);
	}

	public void onDisable() {
		instance = null;
	}

	public void setVars() {
		APIKey = getConfig().getString("Options.APIKey");
		timeout = getConfig().getInt("Options.APITimeout");
		strictness = getConfig().getInt("Options.Strictness");
		blockVPN = getConfig().getBoolean("BlockList.VPN");
		blockMobile = getConfig().getBoolean("BlockList.Mobile");
		blockProxy = getConfig().getBoolean("BlockList.Proxy");
		blockTor = getConfig().getBoolean("BlockList.Tor");
		blockCrawler = getConfig().getBoolean("BlockList.Crawlers");
		// Both punishment and punishType take this key; the Online check uses punishment.
		punishment = getConfig().getString("Options.PunishmentType");
		punishMessage = getConfig().getString("Messages.PunishmentMessage");
		useSSL = getConfig().getBoolean("Options.useSSL");
		// Uses the same key as noPermission in registerVars.
		noReloadPerm = getConfig().getString("Messages.NoPermission");
		reloadMessage = getConfig().getString("Messages.ReloadMessage");
		// addPermission throws IllegalArgumentException for a name that is already registered; the
		// object kept in reloadPerm is the one a later reload must remove.
		reloadPerm = new Permission(getConfig().getString("Permissions.Reload"));
		getServer().getPluginManager().addPermission(reloadPerm);
		LocalHostPunishMessage = getConfig().getString("Messages.LocalHostPunishMessage");
		blockLocalhost = getConfig().getBoolean("BlockList.Localhost");
	}

	/**
	 * Reads the settings under the same keys as bungeecord Main.registerVars, so one config.yml
	 * serves both hosts. Unlike setVars it registers nothing, so it may run again on reload.
	 */
	public void registerVars() {
		useLightweight = getConfig().getBoolean("Options.UseLightweight");
		// useSSL, APIKey, timeout, punishMessage and strictness are re-read here under the same
		// keys as in setVars, so they end up with the same values.
		useSSL = getConfig().getBoolean("Options.useSSL");
		APIKey = getConfig().getString("Options.APIKey");
		timeout = getConfig().getInt("Options.APITimeout");
		punishType = getConfig().getString("Options.PunishmentType");
		punishMessage = getConfig().getString("Messages.PunishmentMessage");
		strictness = getConfig().getInt("Options.Strictness");

		prefix = getConfig().getString("Messages.Prefix");
		blackListPunishMessage = getConfig().getString("Messages.BlackListPunishMessage");
		noPermission = getConfig().getString("Messages.NoPermission");
		reloadMessage = getConfig().getString("Messages.ReloadMessage");
		NotifyAdminMessage = getConfig().getString("Messages.NotifyAdminMessage");
		addedBlacklist = getConfig().getString("Messages.BlackListAddedMessage");
		addedWhitelist = getConfig().getString("Messages.WhiteListAddedMessage");
		removedBlacklist = getConfig().getString("Messages.BlackListRemovedMessage");
		removedWhitelist = getConfig().getString("Messages.WhiteListRemovedMessage");
		doesntExist = getConfig().getString("Messages.IPNotInList");
		alreadyExists = getConfig().getString("Messages.IPExistsInList");
		antiProxyBlackListColor = getConfig().getString("Messages.GetBlackListColor");
		antiProxyWhiteListColor = getConfig().getString("Messages.GetWhiteListColor");
		antiProxyWhiteListHeader = getConfig().getString("Messages.WhiteListHeader");
		antiProxyBlackListHeader = getConfig().getString("Messages.BlackListHeader");

		// Permission nodes are kept as plain strings; antiProxyReload names the same node that
		// setVars wraps in reloadPerm.
		antiProxyBlackList = getConfig().getString("Permissions.BlackList");
		antiProxyWhitelist = getConfig().getString("Permissions.WhiteList");
		antiProxyReload = getConfig().getString("Permissions.Reload");
		failedLoginNotify = getConfig().getString("Permissions.NotifyAdmin");
		antiProxyBlackListGet = getConfig().getString("Permissions.GetBlackListPermission");
		antiProxyWhiteListGet = getConfig().getString("Permissions.GetWhiteListPermission");
	}

	/**
	 * Re-reads config.yml and every setting cached from it; the reload permission is removed first so
	 * that setVars may add it again.
	 */
	public void reloadPlugin() {
		// The config is reread first so that setVars and registerVars below see the new file.
		reloadConfig();
		// Removal uses the Permission built from the old config, so a renamed reload node is
		// dropped here and the new name is added in setVars.
		getServer().getPluginManager().removePermission(reloadPerm);
		setVars();
		registerVars();
	}
}
