/*
 * Plugin model with enabled as a Boolean in column 0, and name and version as Strings.
 * insertPlugin first calls removePlugin, which hands the name and its column index 1 to
 * removeData, then inserts the new row.
 */
package dranebex.mc.console.client.renderers.plugin;

import dranebex.mc.console.client.renderers.IndexedTableModel;

public class PluginTableModel extends IndexedTableModel {
    
    private static final long serialVersionUID = 1L;

    public PluginTableModel() {
        super("enabled", "name", "version");
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column == 0) {
            return Boolean.class;
        }

        return String.class;
    }

    public void insertPlugin(boolean enabled, String name, String version) {
        this.removePlugin(name);

        insertRow(new Object[]{enabled, name, version});
    }

    public void removePlugin(String name) {
        removeData(name, 1);
    }

}
