// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.entity;

public interface Player {

    String getName();

    boolean isOnline();
}
