/*
 * Serves as the plugin entry point. It owns the configuration helper and file logger, and caches
 * every option, message and permission node in public fields that the command and listener read
 * directly. On enable it starts metrics, prepares the config files, loads those fields, then
 * registers the command and login listener. The reload command calls registerVars again so the
 * cached values follow the files.
 */
package me.caltadex.antiproxy.bungeecord.main;

import me.caltadex.antiproxy.bungeecord.commands.AntiProxy;
import me.caltadex.antiproxy.bungeecord.listeners.BungeeLoginListener;
import me.caltadex.antiproxy.bungeecord.metrics.Metrics;
import me.caltadex.antiproxy.bungeecord.util.CustomConfigs;
import me.caltadex.antiproxy.bungeecord.util.FileLogger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {

    /**
     * Field initialisers run during construction, before onEnable, so both helpers exist by the
     * time files are prepared.
     */
    public CustomConfigs cf = new CustomConfigs(Main.this);
    public FileLogger fileLogger = new FileLogger(Main.this);

    /**
     * True selects PCDetection and false selects IPQSDetection in the login listener.
     */
    public boolean useLightweight;
    public boolean useSSL;
    public String APIKey;
    public String punishType;
    public String punishMessage;
    public String prefix;
    public String blackListPunishMessage;
    public String noPermission;
    public String reloadMessage;
    public String addedBlacklist;
    public String removedBlacklist;
    public String addedWhitelist;
    public String removedWhitelist;
    public String NotifyAdminMessage;
    /**
     * Passed unchanged to whichever lookup client the listener builds.
     */
    public int timeout;
    /**
     * Given only to IPQSDetection; the lightweight client does not take it.
     */
    public int strictness;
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
    @Override
    public void onEnable() {
        // Register metrics
        new Metrics(this);
        // Register Configs
        cf.makeFiles();
        // Runs after makeFiles has prepared the files, and before the command and listener are
        // registered, so neither sees unset fields.
        registerVars();
        // Command registering
        ProxyServer.getInstance().getPluginManager().registerCommand(this, new AntiProxy(Main.this));
        // Listener registering
        ProxyServer.getInstance().getPluginManager().registerListener(this, new BungeeLoginListener(Main.this));
    }

    @Override
    public void onDisable() {
    }

    /**
     * Reads only cf.getConfig(); the whitelist and blacklist are not cached here and are re-read
     * by the listener and command on each use.
     */
    public void registerVars(){
        /*
        Options
         */
        useLightweight = cf.getConfig().getBoolean("Options.UseLightweight");
        useSSL = cf.getConfig().getBoolean("Options.useSSL");
        APIKey = cf.getConfig().getString("Options.APIKey");
        timeout = cf.getConfig().getInt("Options.APITimeout");
        punishType = cf.getConfig().getString("Options.PunishmentType");
        // May contain the {prefix}, {asn}, {score} and similar placeholders that the listener
        // fills from the detailed lookup response.
        punishMessage = cf.getConfig().getString("Messages.PunishmentMessage");
        strictness = cf.getConfig().getInt("Options.Strictness");

        /*
        Messages
         */
        prefix = cf.getConfig().getString("Messages.Prefix");
        // Shown both for blacklist refusals and for positive lightweight lookups.
        blackListPunishMessage = cf.getConfig().getString("Messages.BlackListPunishMessage");
        noPermission = cf.getConfig().getString("Messages.NoPermission");
        reloadMessage = cf.getConfig().getString("Messages.ReloadMessage");
        // Its {Player} and {IP} placeholders are filled in by the listener's notifyAdmins.
        NotifyAdminMessage = cf.getConfig().getString("Messages.NotifyAdminMessage");
        addedBlacklist = cf.getConfig().getString("Messages.BlackListAddedMessage");
        addedWhitelist = cf.getConfig().getString("Messages.WhiteListAddedMessage");
        removedBlacklist = cf.getConfig().getString("Messages.BlackListRemovedMessage");
        removedWhitelist = cf.getConfig().getString("Messages.WhiteListRemovedMessage");
        doesntExist = cf.getConfig().getString("Messages.IPNotInList");
        alreadyExists =  cf.getConfig().getString("Messages.IPExistsInList");
        antiProxyBlackListColor = cf.getConfig().getString("Messages.GetBlackListColor");
        antiProxyWhiteListColor = cf.getConfig().getString("Messages.GetWhiteListColor");
        antiProxyWhiteListHeader = cf.getConfig().getString("Messages.WhiteListHeader");
        antiProxyBlackListHeader = cf.getConfig().getString("Messages.BlackListHeader");


        /*
        Permissions
         */
        antiProxyBlackList = cf.getConfig().getString("Permissions.BlackList");
        antiProxyWhitelist = cf.getConfig().getString("Permissions.WhiteList");
        antiProxyReload = cf.getConfig().getString("Permissions.Reload");
        failedLoginNotify = cf.getConfig().getString("Permissions.NotifyAdmin");
        antiProxyBlackListGet = cf.getConfig().getString("Permissions.GetBlackListPermission");
        antiProxyWhiteListGet = cf.getConfig().getString("Permissions.GetWhiteListPermission");
    }

}
