/*
 * Holds table rows as Object arrays in insertion order and fires the AbstractTableModel event for
 * each change. Appending or removing a row fires one event for that row, and clear fires one full
 * data-changed event. The column names fix the column count. The column types, when given, need at
 * least as many entries, and without them every column reports Object.
 */
package dranebex.mc.console.client.renderers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model of rows of values, which can be removed by their index or by a value they hold.
 */
public class IndexedTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] columnNames;

    private final Class[] columnTypes;

    private final List<Object[]> rows = new ArrayList<Object[]>();

    public IndexedTableModel(String... columnNames) {
        this(columnNames, null);
    }

    public IndexedTableModel(String[] columnNames, Class[] columnTypes) {
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnTypes == null ? Object.class : columnTypes[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each row array needs an entry for every column, or this throws
        // ArrayIndexOutOfBoundsException.
        return rows.get(row)[column];
    }

    public void insertRow(Object[] row) {
        // The array is kept as given. Changing it afterwards alters the table without firing any
        // event.
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void removeData(int row) {
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Removes every row whose column holds the value.
     */
    public void removeData(Object value, int column) {
        // Walking from the end keeps the indices still to be checked valid while rows are removed.
        // For example, with matches at rows 1 and 2, row 2 goes first and row 1 stays in place. A
        // null value throws NullPointerException here unless the table is empty.
        for (int row = rows.size() - 1; row >= 0; row--) {
            if (value.equals(rows.get(row)[column])) {
                removeData(row);
            }
        }
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }
}
