/*
 * Packet with id 1 wrapping a LogRecord, which is sent by Java serialization after the id byte.
 * Packet.read puts a warning record in its place when the record's class can't be loaded.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.logging.LogRecord;

public class LogPacket extends Packet implements ServerToClientPacket {

    private final LogRecord record;

    public LogPacket(LogRecord record) {
        super(1);
        this.record = record;
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(1);
        d.writeObject(record);
    }

    public LogRecord getRecord() {
        return record;
    }

}
