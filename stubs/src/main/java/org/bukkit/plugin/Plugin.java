// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.plugin;

public interface Plugin {

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    /** Enables (onEnable) or disables (onDisable) the plugin, firing the matching event. */
    void setEnabled(boolean enabled);
}
