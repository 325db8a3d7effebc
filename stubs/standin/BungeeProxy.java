/*
 * Stand-in for a BungeeCord proxy (only its API is served): a ProxyServer over bungeecord-api's own
 * classes. The API's PluginManager detects, loads and enables the jars in plugins/ (bungee.yml),
 * and console lines are read as in standin.Console. A join calls PreLoginEvent for a
 * PendingConnection with that name and address on a login thread, and prints whether it was
 * cancelled, with the reason as text. Members nothing here calls throw UnsupportedOperationException.
 * Run from the folder that holds plugins/:
 *
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099 -cp "../target/AntiProxy-stubs.jar:../target/lib/*" standin.BungeeProxy
 */
package standin;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeProxy extends ProxyServer implements Console {
	private final Logger logger = Console.logger("BungeeCord");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
	private final Set<String> ops = ConcurrentHashMap.newKeySet();
	private final CommandSender console = sender(CommandSender.class, "console", null);

	public static void main(String[] args) throws Exception {
		BungeeProxy proxy = new BungeeProxy();
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		proxy.run();
	}

	/**
	 * The console, a pending connection or a player: its name, address and messages work; only
	 * the console and ops hold permissions.
	 */
	private <T> T sender(Class<T> type, String name, InetSocketAddress address) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			switch (method.getName()) {
				case "getName":
				case "toString":
					return name;
				case "getAddress":
				case "getSocketAddress":
					return address;
				case "getUniqueId":
					return null; // not known before the login completes
				case "hasPermission":
					return type == CommandSender.class || ops.contains(name.toLowerCase());
				case "sendMessage":
					Object text = args[args.length - 1];
					Console.print(name, text instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) text)
							: text instanceof BaseComponent ? ((BaseComponent) text).toLegacyText() : String.valueOf(text));
					return null;
				case "hashCode":
					return System.identityHashCode(self);
				case "equals":
					return self == args[0];
				default:
					throw new UnsupportedOperationException(method.getName());
			}
		}));
	}

	@Override
	public void join(String name, String ip) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
		// The completion callback is ignored and the result read once callEvent returns, so a
		// listener that registers an intent and completes it later is not waited for; BungeeCord
		// continues the login only in that callback.
		PreLoginEvent event = new PreLoginEvent(sender(PendingConnection.class, name, address), (result, error) -> { });
		// Only PreLoginEvent is called; BungeeCord goes on to call LoginEvent and PostLoginEvent.
		Thread login = new Thread(() -> pluginManager.callEvent(event), "Netty Worker");
		login.start();
		login.join();
		if (event.isCancelled()) {
			System.out.println(name + " was refused (cancelled: " + BaseComponent.toLegacyText(event.getCancelReasonComponents()) + ")");
		} else {
			// The address keeps the fixed port 25565, where a real connection reports the client's
			// own port.
			players.put(name.toLowerCase(), sender(ProxiedPlayer.class, name, address));
			System.out.println(name + " joined");
		}
	}

	@Override
	public void op(String name) {
		ops.add(name.toLowerCase());
		System.out.println("Gave " + name + " every permission");
	}

	@Override
	public boolean isOnline(String name) {
		return players.containsKey(name.toLowerCase());
	}

	@Override
	public void command(String name, String line) {
		CommandSender sender = name == null ? console : players.get(name.toLowerCase());
		if (!pluginManager.dispatchCommand(sender, line)) {
			// BungeeCord answers an unknown console command with "Command not found" and passes a
			// player's unknown command on to the backend server, instead of this message.
			sender.sendMessage("Unknown command: " + line.split(" ")[0]);
		}
	}

	@Override
	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
		System.out.println("Proxy stopped");
	}

	@Override
	public void stop(String reason) {
		// The reason is ignored; BungeeCord kicks online players with it.
		stop();
	}

	@Override
	public String getName() {
		return "BungeeCord stand-in";
	}

	@Override
	public String getVersion() {
		return "1.21-R0.4";
	}

	@Override
	public String getTranslation(String name, Object... args) {
		// Returns the key unchanged and ignores the arguments, where BungeeCord looks up the
		// message and formats it with them.
		return name;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return Collections.unmodifiableCollection(players.values());
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public File getPluginsFolder() {
		return new File("plugins");
	}

	@Override
	public int getOnlineCount() {
		return players.size();
	}

	@Override
	public Collection<String> getDisabledCommands() {
		return Collections.emptySet();
	}

	/** Only what the API's PluginManager asks: commands are not logged. */
	@Override
	public ProxyConfig getConfig() {
		return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (self, method, args) -> {
			if (method.getName().equals("isLogCommands")) {
				return false;
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}

	private static <T> T unsupported() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		return unsupported();
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		return unsupported();
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		return unsupported();
	}

	@Override
	public ConfigurationAdapter getConfigurationAdapter() {
		return unsupported();
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		unsupported();
	}

	@Override
	public ReconnectHandler getReconnectHandler() {
		return unsupported();
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler) {
		unsupported();
	}

	@Override
	public void registerChannel(String channel) {
		unsupported();
	}

	@Override
	public void unregisterChannel(String channel) {
		unsupported();
	}

	@Override
	public Collection<String> getChannels() {
		return unsupported();
	}

	@Override
	public String getGameVersion() {
		return unsupported();
	}

	@Override
	public int getProtocolVersion() {
		return unsupported();
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return unsupported();
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		return unsupported();
	}

	@Override
	public TaskScheduler getScheduler() {
		return unsupported();
	}

	@Override
	public void broadcast(String message) {
		unsupported();
	}

	@Override
	public void broadcast(BaseComponent... message) {
		unsupported();
	}

	@Override
	public void broadcast(BaseComponent message) {
		unsupported();
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String match) {
		return unsupported();
	}

	@Override
	public Title createTitle() {
		return unsupported();
	}

	@Override
	public Unsafe unsafe() {
		return unsupported();
	}
}
