/*
 * Callbacks a ServerConnection makes to report connect and login progress, log and chat messages,
 * player and plugin changes, version updates, errors and the final disconnect reason.
 */
package dranebex.mc.console.client.connection;

import dranebex.mc.console.client.RequestHandler;
import dranebex.mc.console.client.connection.messages.ChatMessage;
import dranebex.mc.console.client.connection.messages.LogMessage;

/**
 * Every method declared here runs on the Swing event thread; handleRequestPacket, from
 * RequestHandler, runs on the worker thread.
 */
public interface ServerConnectionHandler extends RequestHandler {
	public void onConnect();

	public void onLogin();

	public void onLeave(DisconnectReason reason);

	public void togglePlayerState(String player, boolean online);

	public void togglePluginState(String name, boolean enabled);

	public void onMessage(LogMessage message);

	public void onError(Throwable error);

	public void versionUpdate(int version);

	public void onChatMessage(ChatMessage message);
}
