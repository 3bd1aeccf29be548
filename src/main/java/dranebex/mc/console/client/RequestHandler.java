/*
 * Callback contract that accepts one PluginInformationPacket through handleRequestPacket.
 */
package dranebex.mc.console.client;

import dranebex.mc.console.utils.PluginInformationPacket;

public interface RequestHandler {
	public void handleRequestPacket(PluginInformationPacket packet);
}
