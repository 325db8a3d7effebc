/* Stand-in for the Bukkit API (not served): the server members the plug-in calls. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();

	PluginCommand getPluginCommand(String name);

	BanList getBanList(BanList.Type type);

	void banIP(String address);

	Logger getLogger();

	Collection<? extends Player> getOnlinePlayers();

	Player getPlayer(UUID id);
}
