/*
 * Base of every packet: it keeps the id that each subclass passes in, and read decodes one packet
 * from an ObjectInputStream. read takes the unsigned id byte that each subclass's write sends
 * first, then reads that subclass's fields in the same order it wrote them.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public abstract class Packet implements Sendable, Serializable {

    protected Packet(int id) {
        this.id = id;
    }

    
    
    /**
     * Only getId reads this value; each write method sends its own literal id byte instead.
     */
    private final int id;

    public int getId() {
        return id;
    }

    public static Packet read(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The result is in the range 0..255, so the 255 that KickPacket writes matches case 255
        // here.
        int packetId = in.readUnsignedByte();
        switch (packetId) {
            case 0:
                return new PingPacket();
            case 1:
                try {
                    return new LogPacket((LogRecord) in.readObject());
                } catch (ClassNotFoundException e) { // the record was read whole: the stream goes on
                    // The missing class name goes into a WARNING record, so the caller still gets
                    // a LogPacket.
                    return new LogPacket(new LogRecord(Level.WARNING, "Unreadable log record, no class " + e.getMessage()));
                }
            case 2:
                return new CorrectLoginPacket();
            case 3:
                // Throws ClassCastException if the object read is not a String.
                return new ChatPacket((String) in.readObject());
            case 4:
                return new PlayerChancePacket(in.readUTF(), in.readBoolean());
            case 5:
                return new PluginChancePacket(in.readUTF(), in.readBoolean());
            case 16:
                // The id byte has already been taken, so readPacket starts at requestId.
                return PluginInformationPacket.readPacket(in);
            case 240:
                return new VersionPacket(in.readInt());
            case 255:
                return new KickPacket((String) in.readObject());
        }
        // An unlisted id such as 7 returns null without reading any body bytes.
        return null;
    }
    
    public static final int VERSION = 4;

}
