package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.logging.LogRecord;

public class LogPacket extends Packet implements ServerToClientPacket {

    private final LogRecord holding;

    public LogPacket(LogRecord holding) {
        super(1);
        this.holding = holding;
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(1);
        d.writeObject(holding);
    }

    public LogRecord getRecord() {
        return holding;
    }

}
