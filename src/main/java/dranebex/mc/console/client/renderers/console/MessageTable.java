package dranebex.mc.console.client.renderers.console;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Special jtable with a renderer for log messages.
 *
 * @see MessageRenderer
 */
public class MessageTable extends JTable {
    /**
     * Because this is static, one renderer instance is shared by every MessageTable.
     */
    private final static MessageRenderer messageRenderer = new MessageRenderer();

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Column 2 holds the LogMessage in MessageModel. Other columns use JTable's default
        // renderers.
        if (column == 2) {
            return messageRenderer;
        }

        return super.getCellRenderer(row, column);
    }
}
