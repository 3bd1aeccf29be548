/*
 * Packet with id 2 and no body: write sends only its id byte, and Packet.read rebuilds it from
 * that byte.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class CorrectLoginPacket extends Packet implements ServerToClientPacket {

    public CorrectLoginPacket() {
        super(2);
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(2);
    }

}
