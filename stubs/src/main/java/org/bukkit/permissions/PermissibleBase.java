// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.permissions;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Permissions of a sender: what its attachments set, the newest first; any other permission
 * is granted to operators only.
 */
public class PermissibleBase implements Permissible {

    private final ServerOperator opable;
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<PermissionAttachment>();

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
    }

    @Override
    public boolean isOp() {
        return opable != null && opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        opable.setOp(value);
    }

    private Boolean lookUp(String name) {
        Boolean value = null;
        for (PermissionAttachment attachment : attachments) {
            Boolean set = attachment.getPermissions().get(name.toLowerCase());
            value = set != null ? set : value;
        }
        return value;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return lookUp(name) != null;
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return isPermissionSet(perm.getName());
    }

    @Override
    public boolean hasPermission(String name) {
        Boolean value = lookUp(name);
        return value != null ? value : isOp();
    }

    @Override
    public boolean hasPermission(Permission perm) {
        // Only the name counts here and the permission's default is ignored. Bukkit applies that
        // default when no attachment sets the permission.
        return hasPermission(perm.getName());
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        PermissionAttachment attachment = addAttachment(plugin);
        attachment.setPermission(name, value);
        return attachment;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        // The plugin is ignored in this stub, while Bukkit throws for a null or disabled one.
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
        PermissionAttachment attachment = addAttachment(plugin, ticks);
        attachment.setPermission(name, value);
        return attachment;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
        final PermissionAttachment attachment = addAttachment(plugin);
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                removeAttachment(attachment);
            }
        }, ticks);
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        // Removing an attachment that is not held does nothing here, unlike Bukkit, which throws.
        attachments.remove(attachment);
    }

    /** Nothing is cached here: every check reads the attachments. */
    @Override
    public void recalculatePermissions() {
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> effective = new HashSet<PermissionAttachmentInfo>();
        for (PermissionAttachment attachment : attachments) {
            for (Map.Entry<String, Boolean> entry : attachment.getPermissions().entrySet()) {
                effective.add(new PermissionAttachmentInfo(entry.getKey(), entry.getValue()));
            }
        }
        return effective;
    }
}
