/*
 * Single-column model of player names: insertPlayer adds a row, and removePlayer passes the name
 * and column 0 to removeData.
 */
package dranebex.mc.console.client.renderers.player;

import dranebex.mc.console.client.renderers.IndexedTableModel;

public class PlayerTableModel extends IndexedTableModel {
    
    private static final long serialVersionUID = 11L;

    public PlayerTableModel() {
        super("name");
    }

    public void insertPlayer(String name) {
        insertRow(new Object[]{name});
    }

    public void removePlayer(String name) {
        removeData(name, 0);
    }
}
