/*
 * Paints a Boolean cell as an opaque green or red label framed by a matte border in the table's
 * selection background color; the border is created on the first render and reused after that.
 */
package dranebex.mc.console.client.renderers.plugin;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * renderer for an enable column
 * 
 */
public class BooleanRenderer extends JLabel implements TableCellRenderer {

    Border border = null;
    private static final long serialVersionUID = 1L;

    public BooleanRenderer() {
        super();
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value throws NullPointerException at booleanValue, and a non-Boolean value throws
        // ClassCastException on this cast.
        Boolean state = (Boolean) obj;
        setBackground(state.booleanValue() ? Color.GREEN : Color.RED);

        Border border;
        if (this.border != null) {
            border = this.border;
        } else {
            this.border = border = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
        }

        setBorder(border);
        return this;
    }
}
