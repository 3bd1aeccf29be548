/*
 * Renders the log message column as an HTML label inside a scroll pane that never shows a
 * horizontal scroll bar. One label is reused for every cell: selected rows take the table's
 * selection background, SEVERE and WARNING messages get their own fixed colors, and other levels
 * get black. A value that is not a LogMessage shows the text Error.
 */
package dranebex.mc.console.client.renderers.console;

import dranebex.mc.console.client.connection.messages.LogMessage;

import java.awt.Color;
import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A special renderer to allow html in the JTable.
 */
class MessageRenderer extends JScrollPane implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    /**
     * The single label shared by all cells; each render call overwrites its text and, for log
     * messages, its background.
     */
    JLabel label = new JLabel();

    public MessageRenderer() {
        super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        super.setViewportView(label);
        label.setAutoscrolls(true);
        label.setOpaque(true);

        // A one-pixel empty border on each side keeps the text off the cell edges.
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        if (value instanceof LogMessage) {
            LogMessage message = (LogMessage) value;

            if (isSelected) {
                label.setBackground(table.getSelectionBackground());
            } else {
                if (message.getLevel() == Level.SEVERE) {
                    label.setBackground(new Color(0xC55D5D));
                } else if (message.getLevel() == Level.WARNING) {
                    label.setBackground(new Color(0xC5C56F));
                } else {
                    label.setBackground(Color.BLACK);
                }
            }
            label.setText("<html>" + message.getHTML());
            invalidate(); // make jtable letting this redraw;
            return this;
        }
        label.setText("Error");
        return this;
    }
}
