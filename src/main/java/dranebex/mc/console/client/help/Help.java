/*
 * Shows a fixed help text in a read-only, scrolling dialog over the given frame. The modal flag is
 * passed straight to JDialog, so it decides whether the parent is blocked until the dialog closes.
 * The text covers connecting, sending chat and commands, reading the log, chat, player and plugin
 * lists, and disconnecting. The constructor only builds and places the dialog, so the caller must
 * make it visible.
 */
package dranebex.mc.console.client.help;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * What the client does and how to use it.
 */
public class Help extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * The line breaks are written into the text at roughly 90 characters, because the text area
     * below is never set to wrap. Longer lines would only be reachable with the horizontal scroll
     * bar.
     */
    private static final String TEXT = "DranebexMcConsole client\n\n"
            + "Connecting\n"
            + "Server > Connect to server (Ctrl+L) asks for the server's address, the port of the plugin\n"
            + "(25566 unless its config.yml says another) and a user name and password from the users\n"
            + "in the plugin's plugins/DranebexMcConsole/config.yml. Keep SSL on unless the plugin's\n"
            + "config has ssl: false. The log shows how the connection goes.\n\n"
            + "Chat and commands\n"
            + "Type in the bar at the bottom and press Enter or send. A line starting with / is run as\n"
            + "a server command (as op if your user is op in the config), and its answer shows in the\n"
            + "chat list; any other line is chat, sent to the server with your user's tag.\n\n"
            + "Log, chat, players and plugins\n"
            + "The table shows the server's log, the list under it the chat. AutoScroll keeps the\n"
            + "newest lines in view. The lists on the left show the online players and the plugins\n"
            + "(green: enabled, red: disabled). Right-click a plugin to disable or enable it, or to\n"
            + "show its information.\n\n"
            + "Disconnecting\n"
            + "Server > Disconnect from server (Ctrl+D) ends the connection; Exit (Ctrl+W) closes the\n"
            + "program.";

    public Help(Frame parent, boolean modal) {
        super(parent, "Help", modal);
        // Closing disposes the dialog, so showing help again needs a new Help.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JTextArea text = new JTextArea(TEXT);
        text.setEditable(false);
        JScrollPane scroll = new JScrollPane(text);
        // The preferred size is set on the scroll pane rather than the text area, so pack() makes
        // the dialog about 640 by 420 pixels and the text scrolls inside it.
        scroll.setPreferredSize(new Dimension(640, 420));
        add(scroll);
        pack();
        // With a null parent, Swing centres the dialog on the screen instead.
        setLocationRelativeTo(parent);
    }
}
