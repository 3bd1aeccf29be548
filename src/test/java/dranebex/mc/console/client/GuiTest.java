/*
 * Drives the real Gui window end to end. Helpers run work on the Swing event thread, read private
 * fields by reflection, poll conditions and find showing windows. connected() logs in to a StandIn
 * server through the Connect dialog, and tests then check the log, chat, player and plugin lists,
 * the popup actions and the help and about dialogs. Each test ends by disposing every window.
 */
package dranebex.mc.console.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dranebex.mc.console.StandIn;
import dranebex.mc.console.client.connection.messages.LogMessage;
import dranebex.mc.console.client.help.Help;
import dranebex.mc.console.client.renderers.IndexedTableModel;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client's window (under Xvfb in CI), driven through its menus, fields and buttons. */
class GuiTest {

    private Gui gui;

    @AfterEach
    void closeWindows() throws Exception {
        // Disposes every window on the event thread, including dialogs a test left open, so the
        // next test starts with none.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // Checked and runtime exceptions of the task are rethrown as they are on the calling
        // thread. Errors such as failed assertions escape through invokeAndWait as an
        // InvocationTargetException, so they still fail the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and
        // setAccessible opens private fields. The cast is unchecked, so a wrong type fails only
        // where the value is used.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // Up to 150 tries 100 ms apart, about 15 seconds, with each check run on the event thread.
        for (int tries = 0; tries < 150; tries++) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Waited in vain");
    }

    static <T extends Window> T awaitWindow(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        until(() -> {
            // Keeps the last matching showing window, in the order Window.getWindows returns them.
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    found.set(type.cast(window));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Clicks a menu item later, as a modal dialog it opens would block. */
    void click(String itemName) throws Exception {
        JMenuItem item = field(gui, itemName);
        // The test thread returns at once and then finds the dialog with awaitWindow.
        SwingUtilities.invokeLater(item::doClick);
    }

    static boolean holds(IndexedTableModel model, int column, String text) {
        for (int row = 0; row < model.getRowCount(); row++) {
            Object value = model.getValueAt(row, column);
            // Log cells hold LogMessage objects, compared by their HTML; other cells are compared
            // by their text.
            if ((value instanceof LogMessage ? ((LogMessage) value).getHTML() : value.toString()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    boolean logHolds(String text) throws Exception {
        // Column 2 of the log model holds the message.
        return holds(field(gui, "messageListModel"), 2, text);
    }

    void openWindow() throws Exception {
        gui = onEdt(() -> {
            Gui window = new Gui();
            window.setVisible(true);
            return window;
        });
    }

    /** Opens the window and logs in through Server > Connect to server. */
    StandIn connected() throws Exception {
        StandIn server = StandIn.withConfig(true);
        openWindow();
        click("connectToServerMenuItem");
        Connect dialog = awaitWindow(Connect.class);
        // Fills the dialog's fields on the event thread and presses its connect button.
        onEdt(() -> {
            ((JTextField) field(dialog, "serverIp")).setText("localhost");
            ((JTextField) field(dialog, "serverPort")).setText(String.valueOf(server.port));
            ((JTextField) field(dialog, "serverUserName")).setText("default_user");
            ((JTextField) field(dialog, "serverPassword")).setText("secret");
            ((AbstractButton) field(dialog, "connect")).doClick();
            return null;
        });
        // EventRecorder appearing in the plugin list shows that the login and the plugin list have
        // arrived.
        until(() -> holds(field(gui, "pluginListModel"), 1, "EventRecorder"));
        return server;
    }

    @Test
    void startOpensTheWindowAndCopiesTheTrustStore() throws Exception {
        // A relative path, resolved against the working directory. Deleting it first means a
        // non-empty file afterwards was written by main.
        File trustStore = new File("Dranebex mc console/mySrvKeystore");
        trustStore.delete();
        // Cleared so main must set the property itself. The old value, possibly set by StandIn's
        // class setup, is restored afterwards so later tests connect with the same trust store.
        String before = System.clearProperty("javax.net.ssl.trustStore");
        try {
            Gui.main(new String[0]);
            gui = awaitWindow(Gui.class);
            assertTrue(trustStore.length() > 0);
            assertEquals(trustStore.getAbsolutePath(), System.getProperty("javax.net.ssl.trustStore"));
        } finally {
            if (before != null) {
                System.setProperty("javax.net.ssl.trustStore", before);
            }
        }
    }

    @Test
    void connectingFillsTheLogAndTheLists() throws Exception {
        try (StandIn server = connected()) {
            // The log must show the login and the server's version 4.
            assertTrue(onEdt(() -> logHolds("Logged in") && logHolds("Server version: 4")));
            // join and say are commands of the test server's console. The new player and the
            // broadcast must both reach the window.
            server.console("join Steve");
            until(() -> holds(field(gui, "playerListModel"), 0, "Steve"));
            server.console("say hi");
            until(() -> logHolds("[CONSOLE] hi"));
        }
    }

    @Test
    void commandBarSendsCommandsAndTheAnswerShowsAsChat() throws Exception {
        try (StandIn server = connected()) {
            onEdt(() -> {
                ((JTextField) field(gui, "commandBar")).setText("/list");
                ((AbstractButton) field(gui, "commandButton")).doClick();
                return null;
            });
            until(() -> ((DefaultListModel<?>) field(gui, "chatListModel")).toString().contains("There are 0 players online"));
        }
    }

    @Test
    void pluginPopupDisablesAPluginAndShowsItsInformation() throws Exception {
        try (StandIn server = connected()) {
            onEdt(() -> {
                JTable plugins = field(gui, "pluginHolder");
                // Selects the EventRecorder row, then presses disable and information on the same
                // selection.
                for (int row = 0; row < plugins.getRowCount(); row++) {
                    if ("EventRecorder".equals(plugins.getValueAt(row, 1))) {
                        plugins.setRowSelectionInterval(row, row);
                    }
                }
                ((AbstractButton) field(gui, "pluginDisableButton")).doClick();
                ((AbstractButton) field(gui, "pluginInformationButton")).doClick();
                return null;
            });
            // Column 0 of the plugin model holds the enabled flag, which becomes false once the
            // server confirms.
            until(() -> holds(field(gui, "pluginListModel"), 0, "false"));
            PluginInformationDialog dialog = awaitWindow(PluginInformationDialog.class);
            // Expects the dialog's content pane to hold, as its first component, a scroll pane
            // around a text area.
            JTextArea text = (JTextArea) ((javax.swing.JScrollPane) dialog.getContentPane().getComponent(0)).getViewport().getView();
            assertTrue(text.getText().contains("Authors: Alice, Bob"), text.getText());
        }
    }

    @Test
    void disconnectEndsTheConnectionAndEmptiesTheLists() throws Exception {
        try (StandIn server = connected()) {
            click("disconnectFromServerMenuItem");
            // A disconnect from the menu is logged with reason QUIT, the plugin list is emptied
            // and the server fires the leave event.
            until(() -> logHolds("Logged out from server: QUIT"));
            assertEquals(0, onEdt(() -> ((IndexedTableModel) field(gui, "pluginListModel")).getRowCount()));
            server.await("Heard RemoteLeaveEvent default_user");
        }
    }

    @Test
    void helpAndAboutOpenTheirDialogs() throws Exception {
        openWindow();
        click("helpMenuItem");
        awaitWindow(Help.class).dispose();
        click("aboutButton");
        awaitWindow(About.class).dispose();
    }

    @Test
    void commandBarPopupCutsCopiesAndPastes() throws Exception {
        openWindow();
        onEdt(() -> {
            // Called directly, as no server is connected in this test.
            gui.onServerLogin();
            JTextField bar = field(gui, "commandBar");
            // The final argument marks the press as a popup trigger, which is expected to show the
            // popup menu.
            bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
            JPopupMenu popup = field(gui, "popupMenu");
            assertTrue(popup.isVisible());
            bar.setText("say hi");
            bar.selectAll();
            bar.requestFocusInWindow();
            return null;
        });
        // Focus changes are asynchronous, so the test waits for the bar to own focus before using
        // the popup actions.
        until(() -> ((JTextField) field(gui, "commandBar")).isFocusOwner());
        onEdt(() -> {
            JTextField bar = field(gui, "commandBar");
            ((AbstractButton) field(gui, "popupCutAction")).doClick();
            // Cut leaves the field empty and puts the selection on the clipboard, from which two
            // pastes yield the text twice.
            assertEquals("", bar.getText());
            ((AbstractButton) field(gui, "popupPasteAction")).doClick();
            ((AbstractButton) field(gui, "popupPasteAction")).doClick();
            assertEquals("say hisay hi", bar.getText());
            // Copying the first three characters must put exactly them on the system clipboard.
            bar.select(0, 3);
            ((AbstractButton) field(gui, "popupCopyAction")).doClick();
            assertEquals("say", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            return null;
        });
    }
}
