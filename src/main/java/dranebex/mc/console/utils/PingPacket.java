/*
 * Packet with id 0 and no body: write sends a single zero byte, and Packet.read answers it with a
 * new PingPacket.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class PingPacket extends Packet implements ClientToServerPacket, ServerToClientPacket {

    public PingPacket() {
        super(0);
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(0);
    }

}
