/*
 * Packet with id 255 carrying one message string, sent as the id byte and then the string as a
 * serialized object.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class KickPacket extends Packet implements ClientToServerPacket, ServerToClientPacket {

    private final String msg;

    public KickPacket(String msg) {
        super(255);
        this.msg = msg;
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        // writeByte keeps only the low eight bits, so 255 goes out as 0xFF, and readUnsignedByte
        // in Packet.read turns it back into 255 rather than -1.
        d.writeByte(255);
        d.writeObject(msg);
    }

    public String getMessage() {
        return msg;
    }

}
