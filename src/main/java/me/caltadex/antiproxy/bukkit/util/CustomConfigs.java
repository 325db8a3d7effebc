package me.caltadex.antiproxy.bukkit.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import me.caltadex.antiproxy.main.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Bukkit twin of bungeecord/util/CustomConfigs: the whitelist and blacklist files. config.yml is
 * the plugin's own getConfig() on Bukkit.
 */
public class CustomConfigs {
	public File whitelistf, blacklistf;
	public FileConfiguration whitelist;
	public FileConfiguration blacklist;
	Main main;

	public CustomConfigs(Main plugin) {
		this.main = plugin;
	}

	public void makeFiles() {
		blacklistf = new File(main.getDataFolder(), "Blacklist.yml");
		whitelistf = new File(main.getDataFolder(), "Whitelist.yml");
		if (!main.getDataFolder().exists()) {
			main.getDataFolder().mkdir();
		}
		// Defaults are copied only when a file is missing, so edits on disk are never overwritten.
		for (File file : new File[] {whitelistf, blacklistf}) {
			if (!file.exists()) {
				try (InputStream in = main.getResource(file.getName())) {
					Files.copy(in, file.toPath());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		reloadAll();
	}

	public FileConfiguration getWhitelist() {
		return whitelist;
	}

	public FileConfiguration getBlacklist() {
		return blacklist;
	}

	public void saveWhitelist() {
		try {
			whitelist.save(whitelistf);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void saveBlacklist() {
		try {
			blacklist.save(blacklistf);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Re-reads both lists from disk, dropping unsaved in-memory changes.
	 */
	public void reloadAll() {
		blacklist = YamlConfiguration.loadConfiguration(blacklistf);
		whitelist = YamlConfiguration.loadConfiguration(whitelistf);
	}
}
