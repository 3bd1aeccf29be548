package dranebex.mc.console.client.connection.messages;

/**
 * What a server connection hands to the window: a log line or a chat line.
 */
public interface Data {
}
