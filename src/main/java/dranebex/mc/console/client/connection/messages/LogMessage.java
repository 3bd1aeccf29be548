package dranebex.mc.console.client.connection.messages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A line of the log: a record of the server's log, or one of the client's own.
 */
public class LogMessage implements Data {

    private static final Formatter FORMAT = new SimpleFormatter();

    private final Type type;

    private final LogRecord record;

    private LogMessage(Type type, LogRecord record) {
        this.type = type;
        this.record = record;
    }

    public static LogMessage fromString(String message) {
        return new LogMessage(Type.CLIENT, new LogRecord(Level.INFO, message));
    }

    public static LogMessage fromLogRecord(Type type, LogRecord record) {
        return new LogMessage(type, record);
    }

    public Level getLevel() {
        return record.getLevel();
    }

    public String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getMillis()));
    }

    public String getLevelString() {
        return record.getLevel().getName();
    }

    /**
     * The message with its parameters filled in, as HTML: black on the red and yellow rows of
     * severe errors and warnings, light on the black of the others (the client's own lines blue).
     */
    public String getHTML() {
        String colour = getLevel() == Level.SEVERE || getLevel() == Level.WARNING ? "#000000"
                : type == Type.CLIENT ? "#99CCFF" : "#DDDDDD";
        return ChatMessage.toHTML(FORMAT.formatMessage(record), colour);
    }
}
