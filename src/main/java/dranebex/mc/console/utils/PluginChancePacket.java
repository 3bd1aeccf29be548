/*
 * Packet with id 5 carrying a plugin name and a flag. write sends the id byte, the name with
 * writeUTF and then the boolean, the same order Packet.read case 5 reads them.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class PluginChancePacket extends Packet implements ServerToClientPacket,
        ClientToServerPacket {

    /**
     * Fixes the Java serialization version, which matters only when a whole object is serialized;
     * write does not use it.
     */
    private static final long serialVersionUID = 1L;
    private final String plugin;
    private final boolean mustAdd;

    public PluginChancePacket(String plugin, boolean mustAdd) {
        super(5);
        this.plugin = plugin;
        this.mustAdd = mustAdd;
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(5);
        d.writeUTF(getPlugin());
        d.writeBoolean(isMustAdd());
    }

    public String getPlugin() {
        return plugin;
    }

    public boolean isMustAdd() {
        return mustAdd;
    }

}
