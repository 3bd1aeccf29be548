// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** The handlers of one event type, kept by priority. */
public class HandlerList {

    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<HandlerList>();

    private static class Registered {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventPriority priority;

        Registered(Plugin plugin, Listener listener, Method method, EventPriority priority) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.priority = priority;
        }
    }

    private final List<Registered> handlers = new ArrayList<Registered>();

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void register(Plugin plugin, Listener listener, Method method, EventPriority priority) {
        handlers.add(new Registered(plugin, listener, method, priority));
        handlers.sort(Comparator.comparing((Registered r) -> r.priority));
    }

    /** Drops the handlers of a plugin from every handler list, as when it is disabled. */
    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            synchronized (list) {
                list.handlers.removeIf(r -> r.plugin == plugin);
            }
        }
    }

    public void call(Event event) {
        List<Registered> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Registered>(handlers);
        }
        // Every handler is invoked whether or not its plugin is enabled, whereas Bukkit skips the
        // handlers of disabled plugins when firing an event.
        for (Registered r : snapshot) {
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + r.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
