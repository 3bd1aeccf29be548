package dranebex.mc.console.server.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a remote user chats; carries the chat line as broadcast.
 */
public class ChatEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final String message;

    public ChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
