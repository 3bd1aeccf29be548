/*
 * Represents a remote console user as a Bukkit CommandSender. Op status lives in this class's own
 * field, and the inherited permission checks call the overridden isOp, so the config's op setting
 * decides them. Every message a command sends back goes to DranebexMcConsole.onMessage with the
 * user's name.
 */
package dranebex.mc.console.server;

import dranebex.mc.console.utils.StreamWriter;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissibleBase;

/**
 * A remote user as a command sender: op as the config says, and what a command answers goes back
 * to that user.
 */
public class DranebexCommandSender extends PermissibleBase implements CommandSender {

    private final String userName;

    private boolean op;

    public DranebexCommandSender(String userName, StreamWriter toCon, boolean op) {
        // No operator object is passed up, because isOp and setOp are overridden here and never
        // reach the base class's operator.
        super(null);
        this.userName = userName;
        this.op = op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public void sendMessage(String message) {
        DranebexMcConsole.onMessage(userName, message);
    }

    @Override
    public void sendMessage(String[] messages) {
        // The lines are passed on one at a time, in array order.
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public String getName() {
        return userName;
    }
}
