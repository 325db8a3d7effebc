/*
 * Stand-in for a Bukkit server (neither the API nor a server is served): it loads the jars in
 * plugins/ as a server does (plugin.yml's main, data folder plugins/NAME, commands and aliases from
 * plugin.yml), enables them and reads console lines (see Console). A join calls
 * AsyncPlayerPreLoginEvent on a login thread; a player it allows who is on the ban list, or whose IP
 * is banned, is refused after it, as on a server. Run from the folder that holds plugins/:
 *
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099 -cp "../target/AntiProxy-stubs.jar:../target/lib/*" standin.BukkitServer
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class BukkitServer implements Server, Console {
	private final Logger logger = Console.logger("Minecraft");
	private final PluginManager pluginManager = new PluginManager(logger);
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<BanList.Type, BanList> banLists = new EnumMap<>(BanList.Type.class);
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, OnlinePlayer> players = new ConcurrentHashMap<>();
	private final Set<String> ops = ConcurrentHashMap.newKeySet();
	private final Sender console = new Sender("console");

	public static void main(String[] args) throws Exception {
		BukkitServer server = new BukkitServer();
		Bukkit.setServer(server);
		server.load(new File("plugins"));
		server.run();
	}

	@SuppressWarnings("unchecked")
	private void load(File folder) throws Exception {
		banLists.put(BanList.Type.NAME, new BanList());
		banLists.put(BanList.Type.IP, new BanList());
		// Jars are enabled in listFiles order with no onLoad, and plugin.yml's depend, softdepend
		// and permissions are not read; Bukkit orders by dependencies, calls onLoad first and adds
		// the declared permissions.
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			URL descriptionFile = loader.findResource("plugin.yml");
			if (descriptionFile == null) {
				continue;
			}
			Map<String, Object> description;
			try (InputStream in = descriptionFile.openStream()) {
				description = new Yaml().load(in);
			}
			String name = (String) description.get("name");
			Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
			for (Map.Entry<String, Map<String, Object>> entry : declared == null ? Collections.<String, Map<String, Object>>emptyMap().entrySet() : declared.entrySet()) {
				Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
				List<String> aliasList = aliases instanceof List ? (List<String>) aliases : aliases == null ? Collections.<String>emptyList() : Collections.singletonList(aliases.toString());
				PluginCommand command = new PluginCommand(entry.getKey(), aliasList);
				// A later plug-in's label replaces an earlier one here, and there is no
				// plugin-name:command form; Bukkit keeps the first holder of a label and registers
				// every command with that prefix.
				commands.put(entry.getKey().toLowerCase(), command);
				for (String alias : aliasList) {
					commands.put(alias.toLowerCase(), command);
				}
			}
			try {
				JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
				plugin.init(this, new File(folder, name));
				logger.info("Enabling " + name + " v" + description.get("version"));
				plugin.onEnable();
				plugins.add(plugin);
			} catch (Throwable ex) {
				logger.log(Level.SEVERE, "Error occurred while enabling " + name, ex);
			}
		}
	}

	@Override
	public void join(String name, String ip) throws Exception {
		InetAddress address = InetAddress.getByName(ip);
		// Only AsyncPlayerPreLoginEvent reaches plug-ins; a server also calls PlayerLoginEvent and
		// PlayerJoinEvent.
		AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, address, offlineId(name));
		Thread login = new Thread(() -> pluginManager.callEvent(event), "User Authenticator");
		login.start();
		login.join();
		String refusal = null;
		if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
			refusal = event.getLoginResult() + ": " + event.getKickMessage();
		} else if (banLists.get(BanList.Type.NAME).isBanned(name)) {
			refusal = "banned: You are banned from this server! Reason: " + banLists.get(BanList.Type.NAME).getReason(name);
		} else if (banLists.get(BanList.Type.IP).isBanned(address.getHostAddress())) {
			refusal = "IP banned: Your IP address is banned from this server!";
		}
		if (refusal == null) {
			players.put(name.toLowerCase(), new OnlinePlayer(name));
			System.out.println(name + " joined");
		} else {
			System.out.println(name + " was refused (" + refusal + ")");
		}
	}

	@Override
	public void op(String name) {
		ops.add(name.toLowerCase());
		System.out.println("Made " + name + " a server operator");
	}

	@Override
	public boolean isOnline(String name) {
		return players.containsKey(name.toLowerCase());
	}

	@Override
	public void command(String name, String line) {
		CommandSender sender = name == null ? console : players.get(name.toLowerCase());
		String[] words = line.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (Throwable ex) {
			logger.log(Level.SEVERE, "Unhandled exception executing '" + line + "'", ex);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
	}

	@Override
	public void stop() {
		// Plug-ins are disabled in load order and an exception from onDisable is not caught;
		// Bukkit disables them in reverse order and logs such errors.
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		System.out.println("Server stopped");
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	@Override
	public BanList getBanList(BanList.Type type) {
		return banLists.get(type);
	}

	@Override
	public void banIP(String address) {
		banLists.get(BanList.Type.IP).addBan(address, null, null, null);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableCollection(players.values());
	}

	@Override
	public Player getPlayer(UUID id) {
		for (OnlinePlayer player : players.values()) {
			// Matches by the offline-mode id of the name, where an online-mode server uses account
			// ids.
			if (offlineId(player.getName()).equals(id)) {
				return player;
			}
		}
		return null;
	}

	/** The id an offline-mode server gives a name. */
	private static UUID offlineId(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/** The console: it holds every permission. */
	private class Sender implements CommandSender {
		private final String name;

		Sender(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void sendMessage(String message) {
			Console.print(name, message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public boolean hasPermission(Permission permission) {
			return hasPermission(permission.getName());
		}
	}

	/** An online player: holds a permission once op. */
	private class OnlinePlayer extends Sender implements Player {
		OnlinePlayer(String name) {
			super(name);
		}

		@Override
		public boolean hasPermission(String permission) {
			// Ops hold every permission and others none, whereas Bukkit applies each permission's
			// default to players.
			return ops.contains(getName().toLowerCase());
		}
	}
}
