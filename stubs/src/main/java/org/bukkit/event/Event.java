// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.event;

public abstract class Event {

    public abstract HandlerList getHandlers();
}
