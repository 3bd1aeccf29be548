/*
 * Packs selected chat messages for the clipboard or for drag and drop. It offers them as a
 * ChatMessage array, as HTML or as plain text. The constructor turns the selection into
 * ChatMessage instances, and getTransferData renders them for whichever flavor is requested.
 */
package dranebex.mc.console.client;

import dranebex.mc.console.client.connection.messages.ChatMessage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ChatMessageTransferable implements Transferable {

    private static final DataFlavor[] flavors;

    static {
        try {
            // The order of this array matters, because getTransferData tests index 0, 1 and 2 as
            // array, HTML and plain text; the MIME-string constructor can throw
            // ClassNotFoundException, which is rethrown unchecked so that loading the class fails.
            flavors = new DataFlavor[]{new DataFlavor(ChatMessage[].class, "ferry/chat"), new DataFlavor("text/html;class=java.lang.String"), DataFlavor.stringFlavor};
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }
    private final ChatMessage[] chat;

    /**
     * An actual ChatMessage[] is kept by reference; any other array is copied entry by entry, and
     * each non-ChatMessage entry is wrapped as new ChatMessage(toString()), so a null entry throws
     * NullPointerException.
     */
    ChatMessageTransferable(Object[] selectedValues) {
        if (!((selectedValues instanceof ChatMessage[]))) {
            chat = new ChatMessage[selectedValues.length];
            for (int i = 0; i < chat.length; i++) {
                chat[i] = selectedValues[i] instanceof ChatMessage ? (ChatMessage) selectedValues[i] : new ChatMessage(selectedValues[i].toString());
            }
        } else {
            chat = (ChatMessage[]) selectedValues;
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor data : flavors) {
            if (data.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(flavors[0])) {
            return chat;
        } else if (flavor.equals(flavors[1])) {
            // Two messages A and B give "<html>A<br/>B<br/>", and an empty selection gives just
            // "<html>".
            StringBuilder html = new StringBuilder("<html>");
            for (ChatMessage message : chat) {
                html.append(message.getHTML()).append("<br/>");
            }
            return html.toString();
        } else if (flavor.equals(flavors[2])) {
            StringBuilder text = new StringBuilder();
            for (ChatMessage message : chat) {
                text.append(message.getPlain()).append("\n");
            }
            return text.toString();
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
