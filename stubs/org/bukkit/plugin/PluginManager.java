/*
 * Stand-in for the Bukkit API (not served): registers listeners and permissions and calls events.
 * An event reaches every registered @EventHandler method whose parameter type it is; a
 * synchronous event may be called from the main thread only, as on a server.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public class PluginManager {
	private final Thread mainThread = Thread.currentThread();
	private final Logger logger;
	private final List<Map.Entry<Listener, Method>> handlers = new CopyOnWriteArrayList<>();
	private final Set<String> permissions = new HashSet<>();

	public PluginManager(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Unlike Bukkit, this stub ignores the plugin argument, where Bukkit rejects a plug-in that is
	 * not enabled. It also takes only public methods and ignores EventPriority and
	 * ignoreCancelled, so handlers run in registration order.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new SimpleEntry<>(listener, method));
			}
		}
	}

	public void callEvent(Event event) {
		if (!event.isAsynchronous() && Thread.currentThread() != mainThread) {
			throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
		}
		for (Map.Entry<Listener, Method> handler : handlers) {
			if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getValue().invoke(handler.getKey(), event);
				} catch (InvocationTargetException | IllegalAccessException ex) {
					Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
					logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.getKey().getClass().getName(), cause);
				}
			}
		}
	}

	public void addPermission(Permission perm) {
		if (!permissions.add(perm.getName().toLowerCase())) {
			throw new IllegalArgumentException("The permission " + perm.getName().toLowerCase() + " is already defined!");
		}
	}

	public void removePermission(Permission perm) {
		permissions.remove(perm.getName().toLowerCase());
	}
}
