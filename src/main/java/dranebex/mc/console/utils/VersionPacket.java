/*
 * Packet with id 240 carrying one int: the id byte and then a four-byte big-endian int, which
 * Packet.read case 240 reads back with readInt.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class VersionPacket extends Packet implements ServerToClientPacket,
        ClientToServerPacket {

    private final int version;

    public VersionPacket(int version) {
        super(240);
        this.version = version;
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(240);
        d.writeInt(getVersion());
    }

    public int getVersion() {
        return version;
    }

}
