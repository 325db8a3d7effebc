/* Stand-in for the Bukkit API (not served): a loaded plug-in. */
package org.bukkit.plugin;

public interface Plugin {
}
