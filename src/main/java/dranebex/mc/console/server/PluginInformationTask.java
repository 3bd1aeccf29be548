/*
 * Answers a client's request for details about a plugin named by the client. It runs on the main
 * thread and reads the plugin's description file. It then writes one PluginInformationPacket
 * straight to the connection's StreamWriter, tagged with the request id so the client can match
 * the reply to its request.
 */
package dranebex.mc.console.server;

import dranebex.mc.console.Statics;
import dranebex.mc.console.utils.PluginInformationPacket;
import dranebex.mc.console.utils.StreamWriter;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

class PluginInformationTask implements Callable<Object> {

	private final String name;

	private final StreamWriter outputStream;

	private final int requestId;

	public PluginInformationTask(String name, StreamWriter toCon, int requestId) {
		this.name = name;
		this.outputStream = toCon;
		this.requestId = requestId;
	}

	@Override
	public Object call() {
		try {
			PluginManager pm = Bukkit.getPluginManager();
			String temp = null;
			Plugin plugin = pm.getPlugin(name);
			// This local name shadows the field, so the requested name must be read as this.name
			// below.
			String name;
			String[] authors;
			String description;
			String[] commands;
			String website;
			// An unknown plugin still gets a reply, filled with placeholder text and an empty
			// command list rather than an error.
			if (plugin == null) {
				name = "Plugin not found!";
				authors = new String[]{"None"};
				description = "We weren't able to find the plugin you specifid!";
				commands = Statics.EMPTY_STRING_ARRAY;
				website = "";
			} else {
				PluginDescriptionFile pluginDescription = plugin.getDescription();
				name = this.name;
				// Null author and command collections become empty arrays, and null description or
				// website become empty strings, so the packet carries no nulls in these fields.
				Collection<String> authorNames = pluginDescription.getAuthors();
				authors = authorNames != null
						? authorNames.toArray(Statics.EMPTY_STRING_ARRAY)
						: Statics.EMPTY_STRING_ARRAY;
				temp = pluginDescription.getDescription();
				description = temp == null ? "" : temp;
				temp = pluginDescription.getWebsite();
				website = temp == null ? "" : temp;
				Map<String, ?> commandMap = pluginDescription.getCommands();
				commands = commandMap != null
						? commandMap.keySet().toArray(Statics.EMPTY_STRING_ARRAY)
						: Statics.EMPTY_STRING_ARRAY;
			}
			// Sent with priority 1 on the writer shared with the connection, not through
			// ConnectionData.
			outputStream.sendData(new PluginInformationPacket(requestId,
					name, description, authors, website, commands, true), 1);
		} catch (Exception e) {
			System.out.println("!");
			e.printStackTrace();
		}
		return null;
	}

}
