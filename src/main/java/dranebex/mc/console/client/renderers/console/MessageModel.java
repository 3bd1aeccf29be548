package dranebex.mc.console.client.renderers.console;

import dranebex.mc.console.client.connection.messages.LogMessage;
import dranebex.mc.console.client.renderers.IndexedTableModel;

/**
 * A model for all log messages.
 *
 * @see LogMessage
 */
public class MessageModel extends IndexedTableModel {
    private static final long serialVersionUID = 1L;

    public MessageModel() {
        // The third column holds the LogMessage itself, so MessageRenderer can read its level and
        // HTML.
        super(new String[]{"tijd", "type", "bericht"}, new Class[]{String.class, String.class, LogMessage.class});
    }

    /**
     * Add an message, dropping the oldest one when there are more than 500 rows.
     *
     * @param msg the message to add
     */
    public void addMessage(LogMessage msg) {
        // Row 0 is dropped only once the count is over 500. With 501 rows: remove to 500, then
        // insert back to 501, so the table peaks at 501 rows.
        if (getRowCount() > 500) {
            removeData(0);
        }

        insertRow(new Object[]{msg.getTimeString(), msg.getLevelString(), msg});
    }
}
