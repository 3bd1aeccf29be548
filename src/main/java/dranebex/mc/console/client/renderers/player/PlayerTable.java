/*
 * Table whose cell renderer lookup defers to the default JTable behavior for every cell.
 */
package dranebex.mc.console.client.renderers.player;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PlayerTable extends JTable {
    private static final long serialVersionUID = 1L;

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return super.getCellRenderer(row, column);
    }
}
