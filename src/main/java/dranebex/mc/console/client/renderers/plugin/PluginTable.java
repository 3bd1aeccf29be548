/*
 * Table that draws column 0 with one BooleanRenderer held by this table and leaves all other
 * columns to the default renderers.
 */
package dranebex.mc.console.client.renderers.plugin;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PluginTable extends JTable {
    private static final long serialVersionUID = 1L;
    private final BooleanRenderer renderer = new BooleanRenderer();

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == 0) {
            return renderer;
        }

        return super.getCellRenderer(row, column);
    }
}
