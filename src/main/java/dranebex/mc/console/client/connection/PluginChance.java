/*
 * Payload of the "plugin" property-change event: a plugin name and whether that plugin is now
 * enabled.
 */
package dranebex.mc.console.client.connection;

public class PluginChance {
	private final String plugin;
	private final boolean state;

	public PluginChance(String plugin, boolean state) {
		this.plugin = plugin;
		this.state = state;
	}

	public String getPlugin() {
		return plugin;
	}

	public boolean getEnabled() {
		return state;
	}
}
