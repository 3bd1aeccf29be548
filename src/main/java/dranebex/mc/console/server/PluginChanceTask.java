/*
 * Enables or disables a plugin looked up by name. SocketReader schedules it on the main thread
 * only for operator connections.
 */
package dranebex.mc.console.server;

import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

class PluginChanceTask implements Callable<Object> {

    private final String plugin;

    private final boolean enable;

    public PluginChanceTask(String plugin, boolean enable) {
        this.plugin = plugin;
        this.enable = enable;
    }

    @Override
    public Object call() throws Exception {
        PluginManager pm = Bukkit.getPluginManager();
        Plugin plugin = pm.getPlugin(this.plugin);
        // Acts only when the current state differs from the requested one, so a request to enable
        // an already enabled plugin, or to disable a disabled one, does nothing.
        if (pm.isPluginEnabled(plugin) && !enable) {
            pm.disablePlugin(plugin);
        } else if (!pm.isPluginEnabled(plugin) && enable) {
            pm.enablePlugin(plugin);
        }
        return null;
    }

}
