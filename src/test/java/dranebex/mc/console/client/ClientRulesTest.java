/*
 * Unit tests for client behaviour that needs no real server: HTML conversion of colour codes,
 * clipboard contents, rendering and trimming of the log table, the plugin and player list models,
 * input checks of ServerConnection and the request manager. One test plays the server itself on a
 * local socket and writes hand-made packets.
 */
package dranebex.mc.console.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dranebex.mc.console.StandIn;
import dranebex.mc.console.client.connection.ServerConnection;
import dranebex.mc.console.client.connection.messages.ChatMessage;
import dranebex.mc.console.client.connection.messages.LogMessage;
import dranebex.mc.console.client.connection.messages.Type;
import dranebex.mc.console.client.renderers.console.MessageModel;
import dranebex.mc.console.client.renderers.console.MessageTable;
import dranebex.mc.console.client.renderers.player.PlayerTableModel;
import dranebex.mc.console.client.renderers.plugin.PluginTableModel;
import dranebex.mc.console.utils.CorrectLoginPacket;
import dranebex.mc.console.utils.LogPacket;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

/** The rules under the client's features: colour codes, copying, the log table, the lists, requests. */
class ClientRulesTest {

    @Test
    void colourCodesBecomeColoursAndOtherCodesAreDropped() {
        // Trace: the first section sign with e selects palette index 14, yellow, and l is no
        // colour, so that code is dropped with its letter. C is lowered to c, index 12, light red.
        // The final section sign has no following character and vanishes. The opening white font
        // is closed at once, hence the empty first font pair.
        ChatMessage chat = new ChatMessage("\u00A7eSteve \u00A7lsaid \u00A7C<b>&\u00A7");
        assertEquals("<font color=\"#FFFFFF\"></font><font color=\"#FFFF55\">Steve said </font>"
                + "<font color=\"#FF5555\">&lt;b&gt;&amp;</font>", chat.getHTML());
        // Plain text strips each sign together with the character after it, but keeps angle
        // brackets and the ampersand unescaped.
        assertEquals("Steve said <b>&", chat.getPlain());
    }

    @Test
    void selectedChatLinesCopyAsHtmlAndAsPlainText() throws Exception {
        // A plain string in the selection is rendered white with no codes. Each row ends in a br
        // tag in HTML and a newline in text.
        ChatMessageTransferable copy = new ChatMessageTransferable(new Object[]{new ChatMessage("\u00A7aa"), "b"});
        assertEquals("<html><font color=\"#FFFFFF\"></font><font color=\"#55FF55\">a</font><br/>"
                + "<font color=\"#FFFFFF\">b</font><br/>", copy.getTransferData(copy.getTransferDataFlavors()[1]));
        assertEquals("a\nb\n", copy.getTransferData(DataFlavor.stringFlavor));
    }

    private static JLabel renderedMessage(Level level, String message, Object... parameters) {
        LogRecord record = new LogRecord(level, message);
        record.setParameters(parameters);
        MessageModel model = new MessageModel();
        model.addMessage(LogMessage.fromLogRecord(Type.SERVER, record));
        MessageTable table = new MessageTable();
        table.setModel(model);
        // Column 2 holds the message. The renderer is expected to wrap a JLabel in a scroll pane,
        // so the label is taken from the viewport.
        JScrollPane cell = (JScrollPane) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2);
        return (JLabel) cell.getViewport().getView();
    }

    @Test
    void logRowsAreColouredByLevelWithReadableText() {
        // The parameter x fills placeholder {0}, because LogMessage formats the record before
        // converting it to HTML.
        JLabel severe = renderedMessage(Level.SEVERE, "Error {0}", "x");
        assertEquals(new Color(0xC55D5D), severe.getBackground());
        assertEquals("<html><font color=\"#000000\">Error x</font>", severe.getText());
        assertEquals(new Color(0xC5C56F), renderedMessage(Level.WARNING, "w").getBackground());
        JLabel info = renderedMessage(Level.INFO, "i");
        assertEquals(Color.BLACK, info.getBackground());
        assertEquals("<html><font color=\"#DDDDDD\">i</font>", info.getText());
    }

    @Test
    void logKeepsAbout500Rows() {
        MessageModel model = new MessageModel();
        for (int i = 0; i < 600; i++) {
            model.addMessage(LogMessage.fromString("line " + i));
        }
        assertEquals(501, model.getRowCount());
        assertTrue(((LogMessage) model.getValueAt(0, 2)).getHTML().contains("line 99"));
    }

    @Test
    void listsReplaceAndRemoveRowsByName() {
        PluginTableModel plugins = new PluginTableModel();
        plugins.insertPlugin(true, "A", "1");
        plugins.insertPlugin(true, "B", "1");
        // Inserting A again replaces its row instead of adding one. The new row lands after B,
        // with its enabled flag now false.
        plugins.insertPlugin(false, "A", "1");
        assertEquals(2, plugins.getRowCount());
        assertEquals("B", plugins.getValueAt(0, 1));
        assertEquals(false, plugins.getValueAt(1, 0));
        PlayerTableModel players = new PlayerTableModel();
        players.insertPlayer("Steve");
        players.insertPlayer("Alex");
        players.removePlayer("Steve");
        assertEquals(1, players.getRowCount());
        assertEquals("Alex", players.getValueAt(0, 0));
    }

    @Test
    void emptyFieldsOrAPortThatIsNoNumberEndInAnErrorLine() {
        // Each row breaks one field: an empty host, a port that is no number, an empty user name
        // and an empty password. The rows are matched by index with the expected messages.
        String[][] inputs = {{"", "25566", "u", "p"}, {"localhost", "port", "u", "p"},
            {"localhost", "25566", "", "p"}, {"localhost", "25566", "u", ""}};
        String[] errors = {"Missing host name", "Unable to convert port to an integer.", "Missing username", "Missing password"};
        for (int i = 0; i < inputs.length; i++) {
            StandIn.Client client = new StandIn.Client();
            new ServerConnection(client, inputs[i][0], inputs[i][1], inputs[i][2], inputs[i][3].toCharArray(), true).doConnect();
            // Both lines must arrive: the error through onError, then the leave reason ERROR.
            client.await("error java.lang.IllegalStateException: " + errors[i]);
            client.await("leave ERROR");
        }
    }

    /**
     * Serializable only because it is an Exception. Its name is rewritten in the stream so the
     * client cannot resolve the class.
     */
    static class Lost extends Exception {
    }

    @Test
    void logRecordsGetThroughAndOtherServerObjectsAreRefusedUnread() throws Exception {
        // Port 0 picks a free port. The test acts as the server, and the client connects without
        // SSL.
        try (ServerSocket server = new ServerSocket(0)) {
            StandIn.Client client = new StandIn.Client();
            new ServerConnection(client, "localhost", String.valueOf(server.getLocalPort()), "u", "p".toCharArray(), false).doConnect();
            try (Socket socket = server.accept()) {
                // Packets are first serialized into memory so their bytes can be edited before
                // sending.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                new CorrectLoginPacket().write(out);
                LogRecord record = new LogRecord(Level.SEVERE, "disk {0} failed");
                record.setParameters(new Object[]{"sda"});
                // A cause and a suppressed exception make the first record's thrown object a
                // nested graph, which the client must still accept.
                IOException thrown = new IOException("full", new IllegalStateException("cause"));
                thrown.addSuppressed(new RuntimeException("also"));
                record.setThrown(thrown);
                new LogPacket(record).write(out);
                LogRecord lost = new LogRecord(Level.SEVERE, "lost");
                lost.setThrown(new Lost());
                new LogPacket(lost).write(out);
                // The Date written after this byte is expected to be rejected by the client's
                // deserialization filter, giving the InvalidClassException awaited last.
                out.writeByte(3);
                out.writeObject(new Date()); // a chat line is a string
                out.flush();
                // the second record's thrown is of a class that the client lacks
                socket.getOutputStream().write(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1)
                        .replace("$Lost", "$Gone").getBytes(StandardCharsets.ISO_8859_1));
                // ISO-8859-1 maps each byte to one char and back, and $Lost and $Gone have equal
                // length, so only those bytes change and the stream stays well formed. The client
                // then reports that record as unreadable and carries on.
                client.await("disk sda failed");
                client.await("Unreadable log record, no class dranebex.mc.console.client.ClientRulesTest$Gone");
                client.await("error java.io.InvalidClassException: filter status: REJECTED");
            }
        }
    }

    @Test
    void anAnswerMatchingNoRequestIsRefused() {
        // A fresh RequestManager has no pending request, so id 7 matches none and finishRequest
        // returns false.
        assertFalse(new RequestManager().finishRequest(7));
    }
}
