/* Stand-in for the Bukkit API (not served): each event type's handler list; the PluginManager stand-in dispatches. */
package org.bukkit.event;

public class HandlerList {
}
