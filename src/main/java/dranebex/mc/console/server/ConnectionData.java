/*
 * Represents one logged-in remote console client. It bundles the user record, the StreamWriter
 * that carries packets to the client, a protocol version and a DranebexCommandSender. It fulfils
 * RemoteConsoleCommandSender by forwarding every permission, op, message, server and name call to
 * that sender. Packet sending, the online check and disconnecting go to the stream instead. All
 * fields are final, so changing the version yields a new object that shares the same user, stream
 * and sender.
 */
package dranebex.mc.console.server;

import dranebex.mc.console.utils.KickPacket;
import dranebex.mc.console.utils.Packet;
import dranebex.mc.console.utils.StreamWriter;

import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.RemoteConsoleCommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class ConnectionData implements RemoteConsoleCommandSender {

    private final UserData user;

    private final StreamWriter stream;

    private final int version;

    private final DranebexCommandSender commandSender;

    public ConnectionData(UserData user, StreamWriter stream, int version, DranebexCommandSender commandSender) {
	this.user = user;
	this.stream = stream;
	this.version = version;
	this.commandSender = commandSender;
    }

    /**
     * Leaves this object untouched: the caller must keep the returned copy, and any holder of the
     * old one still sees the old version.
     */
    public ConnectionData setVersion(int newVersion) {
	return new ConnectionData(getUser(), getStream(), newVersion,
		commandSender);
    }

    public boolean sendData(Packet data) {
	return stream.sendData(data);
    }

    /**
     * The priority is passed through unchanged to StreamWriter, which alone decides what it means.
     */
    public boolean sendData(Packet data, int piority) {
	return stream.sendData(data, piority);
    }

    public UserData getUser() {
	return user;
    }

    public StreamWriter getStream() {
	return stream;
    }

    public int getVersion() {
	return version;
    }

    public DranebexCommandSender getCommandSender() {
	return commandSender;
    }

    /**
     * The permission, op, message, server and name methods from here on hold no state of their
     * own; their answers come wholly from the wrapped command sender.
     */
    public boolean isPermissionSet(String permission) {
	return commandSender.isPermissionSet(permission);
    }

    public boolean isPermissionSet(Permission permission) {
	return commandSender.isPermissionSet(permission);
    }

    public boolean hasPermission(String permission) {
	return commandSender.hasPermission(permission);
    }

    public boolean hasPermission(Permission permission) {
	return commandSender.hasPermission(permission);
    }

    public PermissionAttachment addAttachment(Plugin plugin, String permission, boolean value) {
	return commandSender.addAttachment(plugin, permission, value);
    }

    public PermissionAttachment addAttachment(Plugin plugin) {
	return commandSender.addAttachment(plugin);
    }

    public PermissionAttachment addAttachment(Plugin plugin, String permission, boolean value, int ticks) {
	return commandSender.addAttachment(plugin, permission, value, ticks);
    }

    public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
	return commandSender.addAttachment(plugin, ticks);
    }

    public void removeAttachment(PermissionAttachment attachment) {
	commandSender.removeAttachment(attachment);
    }

    public void recalculatePermissions() {
	commandSender.recalculatePermissions();
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
	return commandSender.getEffectivePermissions();
    }

    public boolean isOp() {
	return commandSender.isOp();
    }

    public void setOp(boolean value) {
	commandSender.setOp(value);
    }

    public void sendMessage(String message) {
	commandSender.sendMessage(message);
    }

    public Server getServer() {
	return commandSender.getServer();
    }

    public String getName() {
	return commandSender.getName();
    }

    /**
     * Online means the stream is still running, not anything about the command sender.
     */
    public boolean isOnline() {
        return stream.isOnline();
    }

    /**
     * Queues the kick before stopping, so the reason reaches the writer first. An interrupt during
     * the 500 ms pause cuts it short and restores the interrupt flag, and stop still runs.
     */
    public void disconnect(String reason) {
        sendData(new KickPacket(reason));
        stream.stopSilency();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        stream.stop();
    }

    /**
     * Sends each message in array order through the single-message form; an empty array sends
     * nothing.
     */
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

}
