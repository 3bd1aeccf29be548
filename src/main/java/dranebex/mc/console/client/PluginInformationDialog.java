/*
 * Builds a read-only, word-wrapped text view of one plugin's name, description, authors, website
 * and commands from the packet and puts it in a scrolling dialog centred on the main window. The
 * constructor does not show the dialog, so the caller still has to make it visible.
 */
package dranebex.mc.console.client;

import dranebex.mc.console.utils.PluginInformationPacket;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Shows what the server told about a plugin.
 */
public class PluginInformationDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public PluginInformationDialog(Gui parent, PluginInformationPacket packet) {
        super(parent, "Plugin information: " + packet.getName());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Authors and commands are joined with ", ". The 8 rows by 50 columns only set the
        // preferred size that pack() uses below, and longer text scrolls.
        JTextArea text = new JTextArea("Name: " + packet.getName()
                + "\nDescription: " + packet.getDescription()
                + "\nAuthors: " + String.join(", ", packet.getAuthors())
                + "\nWebsite: " + packet.getWebsite()
                + "\nCommands: " + String.join(", ", packet.getCommands()), 8, 50);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        add(new JScrollPane(text));
        pack();
        setLocationRelativeTo(parent);
    }
}
