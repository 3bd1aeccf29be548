package dranebex.mc.console.client.connection.messages;

/**
 * Where a log line came from.
 */
public enum Type {
    SERVER, CLIENT
}
