/*
 * Builds a dialog with the program name, a one-line description and the client version taken from
 * Packet.VERSION. pack() sizes it to the label, and it is centred on the parent window. Closing it
 * disposes the dialog rather than hiding it.
 */
package dranebex.mc.console.client;

import dranebex.mc.console.utils.Packet;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * The program's name and its client version.
 */
public class About extends JDialog {

    private static final long serialVersionUID = 1L;

    public About(Frame parent, boolean modal) {
        super(parent, "About", modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JLabel text = new JLabel("<html><h2>DranebexMcConsole</h2>A remote console for Minecraft servers.<br/>Client version: " + Packet.VERSION);
        text.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        add(text);
        pack();
        setLocationRelativeTo(parent);
    }
}
