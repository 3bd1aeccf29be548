// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plugin loaded from a jar: its folder is plugins/&lt;name&gt;/, its settings that folder's config.yml. */
public abstract class JavaPlugin implements Plugin {

    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private FileConfiguration config;
    private volatile boolean enabled;

    /** Called by the server once, right after it created the plugin from its jar. */
    public final void init(PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    public final Logger getLogger() {
        // This stub gives a plain Logger, while Bukkit gives a PluginLogger that prefixes each
        // message with the plugin's name.
        return Logger.getLogger("Minecraft." + description.getName());
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        getServer().getLogger().info((enabled ? "Enabling " : "Disabling ") + description.getFullName());
        if (enabled) {
            // An exception from onEnable propagates here and leaves the plugin marked enabled,
            // whereas Bukkit's loader catches and logs it.
            onEnable();
        } else {
            onDisable();
            HandlerList.unregisterAll(this);
        }
        if (this.enabled == enabled) { // onEnable may have disabled the plugin again
            getServer().getPluginManager().callEvent(enabled ? new PluginEnableEvent(this) : new PluginDisableEvent(this));
        }
    }

    /** A file of the plugin's own jar, or null. */
    public final InputStream getResource(String name) {
        URL url = loader.findResource(name);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public FileConfiguration getConfig() {
        // No defaults from the jar's own config.yml are applied here, unlike Bukkit.
        if (config == null) {
            config = new FileConfiguration();
            File file = new File(dataFolder, "config.yml");
            if (file.exists()) {
                try {
                    config.load(file);
                } catch (IOException e) {
                    getLogger().log(Level.SEVERE, "Cannot load " + file, e);
                }
            }
        }
        return config;
    }

    public void saveConfig() {
        File file = new File(dataFolder, "config.yml");
        try {
            getConfig().save(file);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + file, e);
        }
    }
}
