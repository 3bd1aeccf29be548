/*
 * Outcome of a connection worker, passed to the handler's onLeave once it finishes.
 */
package dranebex.mc.console.client.connection;

public enum DisconnectReason {
	QUIT, UNKNOWN, KICK, ERROR;
}
