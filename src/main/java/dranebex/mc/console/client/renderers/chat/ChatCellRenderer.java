/*
 * Renders chat list entries with one reused monospaced label: a ChatMessage shows its HTML, any
 * other value shows an error text, and the background marks selection.
 */
package dranebex.mc.console.client.renderers.chat;

import dranebex.mc.console.client.connection.messages.ChatMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ChatCellRenderer extends JLabel implements ListCellRenderer {
    private static final long serialVersionUID = 1L;

    public ChatCellRenderer() {
        super();

        setFont(Font.decode("Monospaced"));
        // A JLabel is transparent by default, so it must be opaque for the per-cell background
        // colors to be painted.
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (!(value instanceof ChatMessage)) {
            this.setText("<html>error");
        }

        if (isSelected) {
            setBackground(Color.GRAY);
        } else {
            setBackground(Color.DARK_GRAY);
        }

        if (value instanceof ChatMessage) {
            this.setText("<html>" + ((ChatMessage) value).getHTML());
        }

        return this;
    }

}
