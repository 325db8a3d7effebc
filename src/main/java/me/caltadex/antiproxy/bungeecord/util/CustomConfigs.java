/*
 * Keeps three YAML files (config.yml, Whitelist.yml, Blacklist.yml) in the plugin's data folder
 * and holds each as a public Configuration, copying the bundled resource of the same name when a
 * file is missing. makeFiles must run first: it sets the File fields and does the first load, so
 * until then the getters return null and reloadAll has no files to read. The save methods write
 * the in-memory objects back to disk, while reloadAll rereads the disk and drops unsaved edits.
 * getPluginLog gives the daily log file that callers append to. I/O errors are printed and
 * swallowed, so a failed load keeps the previous (or null) Configuration.
 */
package me.caltadex.antiproxy.bungeecord.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.caltadex.antiproxy.bungeecord.main.Main;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class CustomConfigs {
	public File configf, whitelistf, blacklistf, pluginLog;
	public Configuration config;
	public Configuration whitelist;
	public Configuration blacklist;
	Main main;

	DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	String date = dateFormat.format(new Date());

	public CustomConfigs(Main plugin) {
		this.main = plugin;
	}

	public void makeFiles() {
		configf = new File(main.getDataFolder(), "config.yml");
		blacklistf = new File(main.getDataFolder(), "Blacklist.yml");
		whitelistf = new File(main.getDataFolder(), "Whitelist.yml");
		pluginLog = new File(main.getDataFolder()+File.separator+"logs", date + ".txt");
		// Files.copy below fails when the parent folder is absent, so the folder is created first;
		// mkdir makes only this last level.
		if (!main.getDataFolder().exists()) {
			main.getDataFolder().mkdir();
		}

		// Files.copy without options throws if the target exists, and this check also keeps an
		// edited file from being overwritten by the default.
		if (!configf.exists()) {
			try (InputStream in = main.getResourceAsStream("config.yml")) {
				Files.copy(in, configf.toPath());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		if (!whitelistf.exists()) {
			try (InputStream in = main.getResourceAsStream("Whitelist.yml")) {
				Files.copy(in, whitelistf.toPath());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		if (!blacklistf.exists()) {
			try (InputStream in = main.getResourceAsStream("Blacklist.yml")) {
				Files.copy(in, blacklistf.toPath());
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// One IOException skips the loads after it, so a broken Blacklist.yml leaves whitelist and
		// config unloaded.
		try {
			blacklist = ConfigurationProvider.getProvider(YamlConfiguration.class).load(blacklistf);
			whitelist = ConfigurationProvider.getProvider(YamlConfiguration.class).load(whitelistf);
			config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configf);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public Configuration getConfig() {
		return config;
	}

	public Configuration getWhitelist() {
		return whitelist;
	}

	public Configuration getBlacklist() {
		return blacklist;
	}

	/**
	 * The name is rebuilt from the current date on every call (pattern yyyy-MM-dd, extension
	 * .log), so calls after midnight get a new file; mkdirs also creates any missing parent
	 * folders.
	 */
	public File getPluginLog() {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		
		
		File logdir = new File(main.getDataFolder(), "logs");
		File log = new File(main.getDataFolder()+File.separator+"logs", dateFormat.format(date) + ".log");
		if(!logdir.exists()) {
			logdir.mkdirs();
		}
		if(!log.exists()) {
			try {
				log.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		return log;
	}

	public void saveConfig() {
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.config, new File(main.getDataFolder(), "config.yml"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void saveWhitelist() {
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.whitelist, new File(main.getDataFolder(), "Whitelist.yml"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void saveBlacklist() {
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.blacklist, new File(main.getDataFolder(), "Blacklist.yml"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This uses the same load order as makeFiles, so a failing file likewise stops the loads after
	 * it.
	 */
	public void reloadAll() {
		try {
			blacklist = ConfigurationProvider.getProvider(YamlConfiguration.class).load(blacklistf);
			whitelist = ConfigurationProvider.getProvider(YamlConfiguration.class).load(whitelistf);
			config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configf);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
