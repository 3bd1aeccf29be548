/*
 * When enabled, registers itself as listener for the plugin's join, leave and chat events. It
 * writes one log line per event, made of Heard, the event name and its value. Tests look for these
 * lines in the server output through StandIn.await, which shows the event reached another plugin.
 */
package dranebex.mc.console;

import dranebex.mc.console.server.event.ChatEvent;
import dranebex.mc.console.server.event.RemoteJoinEvent;
import dranebex.mc.console.server.event.RemoteLeaveEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** A second plugin in the stand-in server: logs the plugin's events, so tests can see them fired. */
public class EventRecorder extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onJoin(RemoteJoinEvent event) {
        getLogger().info("Heard RemoteJoinEvent " + event.getUserName());
    }

    @EventHandler
    public void onLeave(RemoteLeaveEvent event) {
        getLogger().info("Heard RemoteLeaveEvent " + event.getUserName());
    }

    @EventHandler
    public void onChat(ChatEvent event) {
        getLogger().info("Heard ChatEvent " + event.getMessage());
    }
}
