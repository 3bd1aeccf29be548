/*
 * Chat packet with id 3: write sends the id byte and then the text as a serialized object, which
 * is the layout Packet.read case 3 reads back.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class ChatPacket extends Packet implements ClientToServerPacket, ServerToClientPacket {

    private final String txt;

    public ChatPacket(String txt) {
        super(3);
        this.txt = txt;
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(3);
        d.writeObject(txt);
    }

    /**
     * Returns the text exactly as it was passed in, which may be null.
     */
    public String getMessage() {
        return txt;
    }

}
