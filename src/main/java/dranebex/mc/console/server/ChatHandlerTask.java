/*
 * Handles one line typed by a remote user. A line starting with a slash runs as a server command
 * for the stored sender, without the slash, so /say hi runs say hi; any other line replaces each
 * pattern match in the chat template, fires a ChatEvent and is broadcast.
 */
package dranebex.mc.console.server;

import dranebex.mc.console.Statics;
import dranebex.mc.console.server.event.ChatEvent;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

class ChatHandlerTask implements Callable<Object> {

    private final String message;
    private final String userName;
    private final String chat;
    private final CommandSender sender;

    public ChatHandlerTask(String message, String userName, String chat, CommandSender sender) {
        this.message = message;
        this.userName = userName;
        this.chat = chat;
        this.sender = sender;
    }

    @Override
    public Object call() throws Exception {
        if (message.startsWith("/")) {
            DranebexMcConsole.pluginInstance.getServer().dispatchCommand(sender, message.substring(1));
        } else {
            // quoteReplacement keeps any dollar signs and backslashes in the user's text literal
            // instead of treating them as group references.
            String msg = Statics.CHAT_MESSAGE_PATTERN.matcher(chat).replaceAll(Matcher.quoteReplacement(message));
            Bukkit.getPluginManager().callEvent(new ChatEvent(msg));
            Bukkit.getServer().broadcastMessage(msg);
        }
        return null;
    }
}
