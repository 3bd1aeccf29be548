// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Permissions a plugin sets on one permissible. */
public class PermissionAttachment {

    private final Map<String, Boolean> permissions = new ConcurrentHashMap<String, Boolean>();

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }

    /**
     * Bukkit returns a copy here; this stub returns the live map.
     */
    public Map<String, Boolean> getPermissions() {
        return permissions;
    }
}
