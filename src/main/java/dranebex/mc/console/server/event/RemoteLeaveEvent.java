/*
 * Bukkit event carrying the name of a remote user who has left. Like every Bukkit event it has a
 * single static handler list, returned both by getHandlers and by the static getHandlerList that
 * event registration looks up.
 */
package dranebex.mc.console.server.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a remote user has left.
 */
public class RemoteLeaveEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final String userName;

    public RemoteLeaveEvent(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
