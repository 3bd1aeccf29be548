/*
 * Runs the desktop window of a server console client: a log table, a chat list, player and plugin
 * tables and a command bar. Connection events reach the window through a ServerConnectionHandler
 * built in openConnectionScreen. That handler forwards them to addMessage, addChatMessage,
 * updatePlayer and updatePlugin, which move themselves onto the Swing event thread before touching
 * any model. connectedServer, serverVersion and the pending request set are shared by all
 * handlers. onServerJoin, onServerLogin, and onServerLeave or disconnectFromServer switch the menu
 * items and command input on and off. main sets up the SSL trust store and look and feel before
 * building the window on the event thread.
 */
package dranebex.mc.console.client;

import dranebex.mc.console.client.connection.DisconnectReason;
import dranebex.mc.console.client.connection.ServerConnection;
import dranebex.mc.console.client.connection.ServerConnectionHandler;
import dranebex.mc.console.client.connection.messages.ChatMessage;
import dranebex.mc.console.client.connection.messages.LogMessage;
import dranebex.mc.console.client.help.Help;
import dranebex.mc.console.client.icons.Icons;
import dranebex.mc.console.client.renderers.chat.ChatCellRenderer;
import dranebex.mc.console.client.renderers.console.MessageModel;
import dranebex.mc.console.client.renderers.console.MessageTable;
import dranebex.mc.console.client.renderers.player.PlayerTableModel;
import dranebex.mc.console.client.renderers.plugin.PluginTable;
import dranebex.mc.console.client.renderers.plugin.PluginTableModel;
import dranebex.mc.console.utils.ChatPacket;
import dranebex.mc.console.utils.Packet;
import dranebex.mc.console.utils.PluginChancePacket;
import dranebex.mc.console.utils.PluginInformationPacket;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultEditorKit;

/**
 * Main frame; all component fields are assigned once in initComponents, which the constructor
 * calls.
 */
public class Gui extends JFrame {

    static final Formatter format = new SimpleFormatter();
    /**
     * Tracks plugin-information requests: registered in showPluginInformation, matched by id in
     * the handler's handleRequestPacket, and emptied on disconnect.
     */
    private final RequestManager requests = new RequestManager();
    /**
     * Null whenever no connection is held; updatePlayer, updatePlugin, sendMessageToServer and the
     * disconnect action all check it before acting.
     */
    private ServerConnection connectedServer = null;
    /**
     * Lets chat entries be dragged or copied out of the chat list; it reads the current selection
     * from chatScreen at export time.
     */
    private class ChatMessageTransferHandler extends TransferHandler {

        private static final long serialVersionUID = 1L;

        public ChatMessageTransferHandler() {
        }

        @Override
        public int getSourceActions(JComponent c) {
            // Only copying is offered, so a drag never removes entries from the chat list.
            return COPY;
        }

        @Override
        public Transferable createTransferable(JComponent c) {
            // Wraps every selected ChatMessage, in list order, into one transferable; an empty
            // selection yields an empty array.
            return new ChatMessageTransferable(chatScreen.getSelectedValues());
        }

        /**
         * Nothing to clean up after export, since COPY leaves the source list unchanged.
         */
        @Override
        public void exportDone(JComponent c, Transferable t, int action) {
        }
    }
    private static final long serialVersionUID = 1L;
    /**
     * Set true in onServerLogin and false in onServerLeave.
     */
    private boolean maySendMessages;
    private PlayerTableModel playerListModel = new PlayerTableModel();
    private PluginTableModel pluginListModel = new PluginTableModel();
    /**
     * Holds ChatMessage entries for chatScreen; addChatMessage keeps it at no more than 500 items.
     */
    private DefaultListModel chatListModel = new DefaultListModel();
    /**
     * Protocol version reported by the server, 0 until versionUpdate arrives; plugin toggling
     * needs at least 2 and plugin information at least 4.
     */
    private int serverVersion;

    /**
     * Field initializers, including messageListModel declared near the end of the class, run
     * before this body, so initComponents can already bind every model.
     */
    public Gui() {
        initComponents();
    }

    /**
     * Entry point for plain text log lines from any thread; the text is parsed by
     * LogMessage.fromString and passed to the LogMessage overload.
     */
    public void addMessage(final String message) {
        // Off the event thread, the same call is queued with invokeLater and this invocation
        // returns at once, so the models are changed only on the event thread and calls from one
        // thread keep their order.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    addMessage(message);
                }
            });
            return;
        }
        addMessage(LogMessage.fromString(message));
    }

    /**
     * Appends one entry to the log table and, when AutoScroll is ticked, scrolls to the bottom.
     */
    void addMessage(final LogMessage message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    addMessage(message);
                }
            });
            return;
        }
        messageListModel.addMessage(message);
        if (isAutoScrollEnabled()) {
            // The rectangle is requested for a row past the last one; JTable places such a
            // rectangle at the table's bottom edge. Growing it by 20 pixels on each side makes
            // scrollRectToVisible reach the very end even with the viewport fill.
            Rectangle cellRect = mainScreen.getCellRect(messageListModel.getRowCount() + 1, 0, true);
            cellRect.grow(20, 20);
            mainScreen.scrollRectToVisible(cellRect);
        }
    }

    /**
     * Appends a chat entry, dropping the oldest entry first once the list is full; like the other
     * update methods it re-posts itself to the event thread.
     */
    private void addChatMessage(final ChatMessage message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    addChatMessage(message);
                }
            });
            return;
        }
        // Cap of 500: with 500 entries, index 0 is removed (499 left) and the new entry lands at
        // index 499, so the size stays at 500.
        if (chatListModel.getSize() >= 500) {
            chatListModel.remove(0);
        }
        // The size after any removal is the index the new entry gets, and the index that is then
        // scrolled into view.
        int index = chatListModel.getSize();
        chatListModel.insertElementAt(message, index);
        if (isAutoScrollEnabled()) {
            chatScreen.ensureIndexIsVisible(index);
        }
    }

    /**
     * Adds the player when action is true and removes it when false; events that arrive while no
     * connection is held are dropped.
     */
    void updatePlayer(final String name, final boolean action) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updatePlayer(name, action);
                }
            });
            return;
        }
        // Checked on the event thread, so a disconnect queued earlier than this update makes it a
        // no-op.
        if (connectedServer == null) {
            return;
        }
        if (action) {
            playerListModel.insertPlayer(name);
        } else {
            playerListModel.removePlayer(name);
        }
    }

    /**
     * Splits the reported plugin string into name and version and records the enabled flag given
     * by action in the plugin table.
     */
    void updatePlugin(final String name, final boolean action) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updatePlugin(name, action);
                }
            });
            return;
        }
        if (connectedServer == null) {
            return;
        }
        String pluginName = name;
        String version = "Unknown";
        // The last " v" separates name from version: "WorldEdit v5.4" gives name "WorldEdit" and
        // version "5.4"; "WorldEdit" has no " v", so the whole text is the name and the version
        // stays "Unknown".
        int index = pluginName.lastIndexOf(" v");
        if (index != -1) {
            version = pluginName.substring(index + 2);
            pluginName = pluginName.substring(0, index);
        }
        pluginListModel.insertPlugin(action, pluginName, version);
    }

    /**
     * This method is called from within the constructor to initialise the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created before any is configured, because later steps link them to
        // each other, such as popup menus attached to tables and panes placed in split panes.
        popupMenu = new JPopupMenu();
        popupCutAction = new JMenuItem();
        popupCopyAction = new JMenuItem();
        popupPasteAction = new JMenuItem();
        pluginActionsPopup = new JPopupMenu();
        pluginDisableButton = new JMenuItem();
        pluginEnableButton = new JMenuItem();
        pluginInformationButton = new JMenuItem();
        playerActionsPopup = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        mainScreenPopup = new JPopupMenu();
        mainScreenPasteAction = new JMenuItem();
        mainScreenCopyAction = new JMenuItem();
        mainScreenCutAction = new JMenuItem();
        mainPane = new JSplitPane();
        rightPane = new JPanel();
        commandBar = new JTextField();
        commandButton = new JButton();
        logChatSplitPane = new JSplitPane();
        mainScreenScrollPane = new JScrollPane();
        mainScreen = new MessageTable();
        chatScrollPane = new JScrollPane();
        chatScreen = new JList();
        autoScroll = new JCheckBox();
        dataHolder = new JSplitPane();
        playerListPane = new JPanel();
        playerListText = new JLabel();
        playerListHolder = new JScrollPane();
        playerTable = new JTable();
        pluginListPane = new JPanel();
        pluginListText = new JLabel();
        pluginListHolder = new JScrollPane();
        pluginHolder = new PluginTable();
        mainMenuBar = new JMenuBar();
        serverMenu = new JMenu();
        connectToServerMenuItem = new JMenuItem();
        disconnectFromServerMenuItem = new JMenuItem();
        serverMenuSeparator = new JPopupMenu.Separator();
        exitProgramButton = new JMenuItem();
        helpMenu = new JMenu();
        helpMenuItem = new JMenuItem();
        aboutButton = new JMenuItem();

        popupMenu.setPreferredSize(new Dimension(100, 100));

        // setAction replaces the item's label with the action's own name, so the label is set
        // afterwards; reversing these two calls would lose the "Cut" text. The same order is kept
        // for the other editor-kit items.
        popupCutAction.setAction(new DefaultEditorKit.CutAction());
        popupCutAction.setText("Cut");
        popupMenu.add(popupCutAction);

        popupCopyAction.setAction(new DefaultEditorKit.CopyAction());
        popupCopyAction.setText("Copy");
        popupMenu.add(popupCopyAction);

        popupPasteAction.setAction(new DefaultEditorKit.PasteAction());
        popupPasteAction.setText("Paste");
        popupMenu.add(popupPasteAction);

        // Each time the plugin popup is about to open, its items are enabled or disabled to match
        // the current table selection.
        pluginActionsPopup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                checkSelection(evt);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });

        pluginDisableButton.setText("Disable plugin");
        // Disable and Enable act on one plugin; Plugin Information acts on every selected row.
        pluginDisableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disableSelectedPlugins(evt);
            }
        });
        pluginActionsPopup.add(pluginDisableButton);

        pluginEnableButton.setText("Enable plugin");
        pluginEnableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableSelectedPlugins(evt);
            }
        });
        pluginActionsPopup.add(pluginEnableButton);

        pluginInformationButton.setText("Plugin Information");
        pluginInformationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPluginInformation(evt);
            }
        });
        pluginActionsPopup.add(pluginInformationButton);

        playerActionsPopup.setMaximumSize(new Dimension(400, 400));
        playerActionsPopup.setMinimumSize(new Dimension(20, 20));

        jMenuItem1.setText("jMenuItem1");
        playerActionsPopup.add(jMenuItem1);

        mainScreenPasteAction.setAction(new DefaultEditorKit.PasteAction());
        mainScreenPasteAction.setText("Paste");
        // In the log table popup only Copy starts enabled; Paste and Cut are created disabled.
        mainScreenPasteAction.setEnabled(false);
        mainScreenPopup.add(mainScreenPasteAction);

        mainScreenCopyAction.setAction(new DefaultEditorKit.CopyAction());
        mainScreenCopyAction.setText("Copy");
        mainScreenPopup.add(mainScreenCopyAction);

        mainScreenCutAction.setAction(new DefaultEditorKit.CutAction());
        mainScreenCutAction.setText("Cut");
        mainScreenCutAction.setEnabled(false);
        mainScreenPopup.add(mainScreenCutAction);

        // Closing the window ends the JVM directly and does not go through exitProgram's
        // disconnect step.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Server");
        setIconImage(Icons.ICON_IMAGE);
        setMinimumSize(new Dimension(300, 150));

        mainPane.setDividerLocation(300);
        mainPane.setRequestFocusEnabled(false);

        commandBar.setDragEnabled(true);
        // The command field and send button stay disabled until onServerLogin enables them.
        commandBar.setEnabled(false);
        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two mouse events reports isPopupTrigger.
        commandBar.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                mayShowPopup(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                mayShowPopup(evt);
            }
        });
        // Pressing Enter in the field fires this listener, so Enter and the send button take the
        // same path.
        commandBar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendMessageToServer(evt);
            }
        });

        commandButton.setText("send");
        commandButton.setEnabled(false);
        // Clicking the button does not request focus, so keyboard focus stays in the command
        // field.
        commandButton.setRequestFocusEnabled(false);
        commandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendMessageToServer(evt);
            }
        });

        logChatSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // 70 percent of any extra height goes to the log table and 30 percent to the chat list.
        logChatSplitPane.setResizeWeight(0.7D);
        logChatSplitPane.setOneTouchExpandable(true);

        mainScreen.setBackground(new Color(51, 51, 51));
        mainScreen.setForeground(new Color(204, 204, 204));
        // MessageModel must expose at least three columns, because the loop below fetches columns
        // 0 to 2 by index and would throw otherwise.
        mainScreen.setModel(messageListModel);
        mainScreen.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        mainScreen.setDragEnabled(true);
        mainScreen.setFillsViewportHeight(true);
        mainScreen.setRequestFocusEnabled(false);
        mainScreen.setRowHeight(28);
        mainScreen.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        mainScreen.getTableHeader().setReorderingAllowed(false);
        // Column 0 prefers 150 pixels and caps at 200, column 1 prefers 75 and caps at 100, and
        // column 2 is left alone so AUTO_RESIZE_LAST_COLUMN gives it the remaining width.
        for (int i = 0; i < 3; i++) {
            TableColumn column = mainScreen.getColumnModel().getColumn(i);
            if (i == 0) {
                column.setPreferredWidth(150);
                column.setMaxWidth(200);
            } else if (i == 1) {
                column.setPreferredWidth(75);
                column.setMaxWidth(100);
            }
        }
        mainScreenScrollPane.setViewportView(mainScreen);
        mainScreen.getAccessibleContext().setAccessibleName("");

        logChatSplitPane.setLeftComponent(mainScreenScrollPane);

        chatScreen.setBackground(new Color(74, 74, 74));
        chatScreen.setModel(chatListModel);
        // Entries are drawn by ChatCellRenderer, and drag or copy goes through
        // ChatMessageTransferHandler above.
        chatScreen.setCellRenderer(new ChatCellRenderer());
        chatScreen.setDragEnabled(true);
        chatScreen.setTransferHandler(new ChatMessageTransferHandler());
        chatScrollPane.setViewportView(chatScreen);

        logChatSplitPane.setBottomComponent(chatScrollPane);

        // Auto-scroll starts on; isAutoScrollEnabled reads this box for both the log table and the
        // chat list.
        autoScroll.setSelected(true);
        autoScroll.setText("AutoScroll");
        autoScroll.setHorizontalAlignment(SwingConstants.CENTER);

        // Right pane layout: the log/chat split fills the top, and a bottom row holds the
        // AutoScroll box, a stretching command field and a fixed 63-pixel send button.
        GroupLayout rightPaneLayout = new GroupLayout(rightPane);
        rightPane.setLayout(rightPaneLayout);
        rightPaneLayout.setHorizontalGroup(
            rightPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(rightPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rightPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, rightPaneLayout.createSequentialGroup()
                        .addComponent(autoScroll)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(commandBar, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(commandButton, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE))
                    .addComponent(logChatSplitPane, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE))
                .addContainerGap())
        );
        rightPaneLayout.setVerticalGroup(
            rightPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, rightPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(logChatSplitPane, GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE)
                .addGap(14, 14, 14)
                .addGroup(rightPaneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(commandButton)
                    .addGroup(rightPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(commandBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(autoScroll)))
                .addContainerGap())
        );

        mainPane.setRightComponent(rightPane);

        // The left side holds the player list above the plugin list; the resize weight of 0.5
        // shares extra height equally between them.
        dataHolder.setDividerLocation(258);
        dataHolder.setOrientation(JSplitPane.VERTICAL_SPLIT);
        dataHolder.setResizeWeight(0.5);
        dataHolder.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        dataHolder.setMinimumSize(new Dimension(100, 100));
        dataHolder.setOneTouchExpandable(true);
        dataHolder.setPreferredSize(new Dimension(200, 516));
        dataHolder.setRequestFocusEnabled(false);

        playerListText.setHorizontalAlignment(SwingConstants.CENTER);
        playerListText.setText("Players:");

        playerListHolder.setBackground(new Color(204, 204, 204));

        playerTable.setModel(playerListModel);
        // The player popup is attached here.
        playerTable.setComponentPopupMenu(playerActionsPopup);
        playerTable.setFillsViewportHeight(true);
        playerTable.getTableHeader().setReorderingAllowed(false);
        playerListHolder.setViewportView(playerTable);

        GroupLayout playerListPaneLayout = new GroupLayout(playerListPane);
        playerListPane.setLayout(playerListPaneLayout);
        playerListPaneLayout.setHorizontalGroup(
            playerListPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, playerListPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(playerListPaneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(playerListHolder, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                    .addComponent(playerListText, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE))
                .addContainerGap())
        );
        playerListPaneLayout.setVerticalGroup(
            playerListPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(playerListPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(playerListText)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(playerListHolder, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                .addContainerGap())
        );

        dataHolder.setTopComponent(playerListPane);

        pluginListText.setHorizontalAlignment(SwingConstants.CENTER);
        pluginListText.setText("Plugins:");

        // The plugin table sorts by column header, so view rows must be converted with
        // convertRowIndexToModel before reading pluginListModel.
        pluginHolder.setAutoCreateRowSorter(true);
        pluginHolder.setModel(pluginListModel);
        pluginHolder.setComponentPopupMenu(pluginActionsPopup);
        pluginHolder.setFillsViewportHeight(true);
        pluginListHolder.setViewportView(pluginHolder);

        GroupLayout pluginListPaneLayout = new GroupLayout(pluginListPane);
        pluginListPane.setLayout(pluginListPaneLayout);
        pluginListPaneLayout.setHorizontalGroup(
            pluginListPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pluginListPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pluginListPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pluginListHolder, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                    .addComponent(pluginListText, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE))
                .addContainerGap())
        );
        pluginListPaneLayout.setVerticalGroup(
            pluginListPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pluginListPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pluginListText)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pluginListHolder, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
                .addContainerGap())
        );

        dataHolder.setRightComponent(pluginListPane);

        mainPane.setLeftComponent(dataHolder);

        serverMenu.setText("Server");

        // Shortcuts: Ctrl+L connect, Ctrl+D disconnect, Ctrl+W exit, and F1 for help.
        connectToServerMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
        connectToServerMenuItem.setText("Connect to server");
        connectToServerMenuItem.setToolTipText("Connect and login to an server");
        connectToServerMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openConnectionScreen(evt);
            }
        });
        serverMenu.add(connectToServerMenuItem);

        disconnectFromServerMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
        disconnectFromServerMenuItem.setText("Disconnect from server");
        // Starts disabled; onServerJoin enables it and disconnectFromServer or onServerLeave
        // disables it again.
        disconnectFromServerMenuItem.setEnabled(false);
        disconnectFromServerMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disconnectFromServer(evt);
            }
        });
        serverMenu.add(disconnectFromServerMenuItem);
        serverMenu.add(serverMenuSeparator);

        exitProgramButton.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
        exitProgramButton.setText("Exit");
        exitProgramButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitProgram(evt);
            }
        });
        serverMenu.add(exitProgramButton);

        mainMenuBar.add(serverMenu);

        helpMenu.setText("Help");

        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        helpMenuItem.setText("contents");
        helpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(helpMenuItem);

        aboutButton.setText("about");
        aboutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aboutButtonPressed(evt);
            }
        });
        helpMenu.add(aboutButton);

        mainMenuBar.add(helpMenu);

        setJMenuBar(mainMenuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPane, GroupLayout.DEFAULT_SIZE, 688, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPane, GroupLayout.DEFAULT_SIZE, 648, Short.MAX_VALUE)
        );

        // Sizes the frame to the preferred sizes set by the layouts above.
        pack();
    }

    /**
     * Writes a separator into both the log and the chat, then, if no connection is held, opens the
     * Connect dialog with a handler that routes every connection event back to this window.
     */
    private void openConnectionScreen(ActionEvent evt) {
        addMessage("============================================");
        addChatMessage(new ChatMessage("============================================"));
        if (connectedServer == null) {
            (new Connect(this, true, new ServerConnectionHandler() {
                @Override
                public void onConnect() {
                }

                @Override
                public void onLogin() {
                    // Login only enables command input; the connection itself is stored by
                    // onServerJoin.
                    Gui.this.onServerLogin();
                }

                @Override
                public void onLeave(DisconnectReason reason) {
                    // The reason is logged before onServerLeave resets the window, so it appears
                    // in the log even though the player and plugin tables are cleared.
                    Gui.this.addMessage("Logged out from server: " + reason);
                    Gui.this.onServerLeave();
                }

                @Override
                public void togglePlayerState(String player, boolean isOnline) {
                    Gui.this.updatePlayer(player, isOnline);
                }

                @Override
                public void togglePluginState(String plugin, boolean isEnabled) {
                    Gui.this.updatePlugin(plugin, isEnabled);
                }

                @Override
                public void onMessage(LogMessage m) {
                    Gui.this.addMessage(m);
                }

                @Override
                public void onError(Throwable cause) {
                    // Failures are turned into a SEVERE record of type CLIENT and shown in the log
                    // table like any server message.
                    LogRecord record = new LogRecord(Level.SEVERE, "Error whit connection: " + cause.toString());
                    onMessage(LogMessage.fromLogRecord(dranebex.mc.console.client.connection.messages.Type.CLIENT, record));
                }

                @Override
                public void versionUpdate(int version) {
                    Gui.this.setServerVersion(version);
                }

                @Override
                public void onChatMessage(ChatMessage chatMessage) {
                    Gui.this.addChatMessage(chatMessage);
                }

                @Override
                public void handleRequestPacket(final PluginInformationPacket packet) {
                    // The request set and the dialog are used only on the event thread, so the
                    // reply is handled there.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            // A dialog opens only when the packet's request id matches a pending
                            // request; replies that are unknown or already finished show a notice
                            // instead.
                            if (Gui.this.requests.finishRequest(packet.getRequestId())) {
                                new PluginInformationDialog(Gui.this, packet).setVisible(true);
                            } else {
                                JOptionPane.showMessageDialog(Gui.this, "Unmatching request!");
                            }
                        }
                    });
                }
            })).setVisible(true);
        } else {
            // A second connection is refused while one is held.
            addMessage("Plz disconnect, before connecting to new server");
        }
    }

    /**
     * Closes the current connection and resets command input and pending requests; the connect
     * item and the player and plugin tables are reset in onServerLeave, which the handler's
     * onLeave calls.
     */
    private void disconnectFromServer(ActionEvent evt) {
        if (connectedServer != null) {
            // Disabled first, so a repeat of the shortcut during the disconnect finds the item
            // already off.
            disconnectFromServerMenuItem.setEnabled(false);
            try {
                // An IOException from disconnect is ignored, and the local state below is cleared
                // whether or not it succeeded.
                connectedServer.disconnect();
            } catch (IOException ex) {
            }
            commandBar.setEnabled(false);
            commandBar.setText("");
            commandButton.setEnabled(false);
            // From here on, player and plugin updates still queued for the event thread are
            // ignored by the null checks.
            connectedServer = null;
            // Outstanding plugin-information requests are forgotten, so late replies are reported
            // as unmatching.
            requests.clear();
        } else {
            addMessage("You cant disconnect from 'null'");
        }
    }

    /**
     * When a connection is held, it is closed and the program waits one second before exiting; an
     * interrupt only shortens the wait.
     */
    private void exitProgram(ActionEvent evt) {
        if (connectedServer != null) {
            disconnectFromServer(evt);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }
        // Exits with status 0 in every case.
        System.exit(0);
    }

    /**
     * Sends the command field as a ChatPacket and clears it; with no connection nothing is sent
     * and the text stays.
     */
    private void sendMessageToServer(ActionEvent evt) {
        if (connectedServer != null) {
            // Only the truly empty string is skipped; a field holding only spaces is still sent.
            if (commandBar.getText().isEmpty()) {
                return;
            }
            connectedServer.sendPacket(new ChatPacket(commandBar.getText()));
            commandBar.setText("");
        }
    }

    /**
     * Shows the cut/copy/paste popup only on a popup-trigger click over an enabled component, so
     * the disabled command field shows nothing before login.
     */
    private void mayShowPopup(MouseEvent evt) {
        if (evt.isPopupTrigger() && evt.getComponent().isEnabled()) {
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void disableSelectedPlugins(ActionEvent evt) {
        // Only the lead selected row is used: its view index is mapped through the sorter to the
        // model, and column 1 is read as the plugin name. The popup is enabled only when a row is
        // selected, so the index is not -1 there.
        togglePluginState(pluginListModel.getValueAt(pluginHolder.convertRowIndexToModel(pluginHolder.getSelectedRow()), 1).toString(), false);
    }

    private void enableSelectedPlugins(ActionEvent evt) {
        // Same row lookup as disabling, with the new state set to true.
        togglePluginState(pluginListModel.getValueAt(pluginHolder.convertRowIndexToModel(pluginHolder.getSelectedRow()), 1).toString(), true);
    }

    /**
     * Registers one information request per selected plugin; the dialogs open later when matching
     * replies reach handleRequestPacket.
     */
    private void showPluginInformation(ActionEvent evt) {
        // Servers below version 4 get a warning and no request; serverVersion is 0 before any
        // versionUpdate, so this also blocks requests made before the version is known.
        if (this.serverVersion < 4) {
            JOptionPane.showMessageDialog(this, "Unable to complete action!", "Server does not support that action!", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Each selected view row is mapped to the model before reading the name in column 1, so
        // the right plugin is named even when the table is sorted.
        for (int row : pluginHolder.getSelectedRows()) {
            requests.registerNewRequest(this, connectedServer, pluginListModel.getValueAt(pluginHolder.convertRowIndexToModel(row), 1).toString());
        }
    }

    private void aboutButtonPressed(ActionEvent evt) {
        new About(this, true).setVisible(true);
    }

    /**
     * All three plugin actions share one rule: enabled when at least one row is selected, disabled
     * otherwise.
     */
    private void checkSelection(PopupMenuEvent evt) {
        if (pluginHolder.getSelectedRows().length == 0) {
            pluginDisableButton.setEnabled(false);
            pluginEnableButton.setEnabled(false);
            pluginInformationButton.setEnabled(false);
        } else {
            pluginDisableButton.setEnabled(true);
            pluginEnableButton.setEnabled(true);
            pluginInformationButton.setEnabled(true);
        }
    }

    private void helpMenuItemActionPerformed(ActionEvent evt) {
        new Help(this, true).setVisible(true);
    }

    /**
     * Startup: points the JVM at a trust store file, copying it from the jar when absent, selects
     * the Nimbus look and feel if installed, then builds the window on the event thread.
     */
    public static void main(String args[]) {
        // Use the bundled trust store, copying it out of the jar on first start
        if (System.getProperty("javax.net.ssl.trustStore", null) == null) {
            try {
                File keyStore;
                // With APPDATA set, the store goes in a ".DranebexMcConsole" folder below it;
                // otherwise it goes in a folder resolved against the working directory.
                String path = System.getenv("APPDATA");
                if (path != null) {
                    keyStore = new File(new File(new File(path), ".DranebexMcConsole"), "mySrvKeystore");
                } else {
                    keyStore = new File("Dranebex mc console/mySrvKeystore");
                }
                // The system properties are set before the file is checked, so they point at this
                // path even if the copy below fails.
                System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", "123456");
                if (!keyStore.exists()) {
                    System.out.println("[debug] missing keystore");
                    // mkdirs also returns false when the folder already exists, so this message
                    // can appear without any real failure.
                    if (!keyStore.getParentFile().mkdirs()) {
                        System.out.println("[debug] err making directory");
                    }
                    InputStream copyFrom = null;
                    try {
                        // The bundled store is read from the root of the classpath.
                        copyFrom = new BufferedInputStream(Gui.class.getResourceAsStream("/mySrvKeystore"));
                        OutputStream copyTo = null;
                        try {
                            System.out.println("[debug] copying data store.");
                            copyTo = new BufferedOutputStream(new FileOutputStream(keyStore));
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream, logging each chunk's size.
                            byte[] buf = new byte[1024];
                            int lenght;
                            while ((lenght = copyFrom.read(buf)) > 0) {
                                System.out.println("[debug] copied " + lenght + " bytes from the ssl data store.");
                                copyTo.write(buf, 0, lenght);
                            }
                            System.out.println("[debug] done.");
                        } finally {
                            // The nested finally blocks close the output before the input, and
                            // each closes even if the copy throws.
                            if (copyTo != null) {
                                copyTo.close();
                            }
                        }
                    } finally {
                        if (copyFrom != null) {
                            copyFrom.close();
                        }
                    }
                    // The copied file is marked read-only once the copy completes.
                    keyStore.setReadOnly();
                }
            } catch (IOException ex) {
                // Any I/O failure is printed and startup carries on, leaving the trust store
                // properties set.
                ex.printStackTrace();
            }
        }
        /* Set the Nimbus look and feel */
        try {
            // The first installed look and feel named Nimbus is used; if none is installed, the
            // default stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Look-and-feel failures are logged at SEVERE and do not stop startup.
            Logger.getLogger(Gui.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Gui.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Gui.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Gui.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
        /* Create and display the form */
        EventQueue.
                invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Swing components are created and shown on the event thread.
                        new Gui().setVisible(true);
                    }
                });
    }
    /**
     * Log table model, declared here but created with the other initializers before the
     * constructor body runs.
     */
    private MessageModel messageListModel = new MessageModel();
    private javax.swing.JMenuItem aboutButton;
    private javax.swing.JCheckBox autoScroll;
    /**
     * Displays chatListModel entries through ChatCellRenderer.
     */
    private javax.swing.JList chatScreen;
    private javax.swing.JTextField commandBar;
    private javax.swing.JButton commandButton;
    private javax.swing.JMenuItem connectToServerMenuItem;
    private javax.swing.JSplitPane dataHolder;
    private javax.swing.JMenuItem disconnectFromServerMenuItem;
    private javax.swing.JMenuItem exitProgramButton;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JScrollPane chatScrollPane;
    private javax.swing.JPopupMenu.Separator serverMenuSeparator;
    private javax.swing.JSplitPane logChatSplitPane;
    private javax.swing.JTable playerTable;
    private javax.swing.JMenuBar mainMenuBar;
    private javax.swing.JSplitPane mainPane;
    /**
     * Declared as JTable but holds the MessageTable created in initComponents.
     */
    private javax.swing.JTable mainScreen;
    private javax.swing.JMenuItem mainScreenCopyAction;
    private javax.swing.JPopupMenu mainScreenPopup;
    private javax.swing.JScrollPane mainScreenScrollPane;
    private javax.swing.JPopupMenu playerActionsPopup;
    private javax.swing.JScrollPane playerListHolder;
    private javax.swing.JPanel playerListPane;
    private javax.swing.JLabel playerListText;
    private javax.swing.JPopupMenu pluginActionsPopup;
    private javax.swing.JMenuItem pluginDisableButton;
    private javax.swing.JMenuItem pluginEnableButton;
    /**
     * A PluginTable with a row sorter, so its view rows differ from model rows once sorted.
     */
    private javax.swing.JTable pluginHolder;
    private javax.swing.JMenuItem pluginInformationButton;
    private javax.swing.JScrollPane pluginListHolder;
    private javax.swing.JPanel pluginListPane;
    private javax.swing.JLabel pluginListText;
    private javax.swing.JMenuItem popupCopyAction;
    private javax.swing.JMenuItem popupCutAction;
    private javax.swing.JMenuItem mainScreenCutAction;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JMenuItem popupPasteAction;
    private javax.swing.JMenuItem mainScreenPasteAction;
    private javax.swing.JPanel rightPane;
    private javax.swing.JMenu serverMenu;

    /**
     * Stores the new connection and switches the menu items before calling doConnect, so callbacks
     * raised during the connect already find connectedServer set.
     */
    void onServerJoin(ServerConnection con) {
        this.connectedServer = con;
        connectToServerMenuItem.setEnabled(false);
        disconnectFromServerMenuItem.setEnabled(true);
        con.doConnect();
    }

    /**
     * Full reset after the server session ends: command input off, menu items swapped back, and
     * player and plugin tables emptied; pending requests are cleared separately in
     * disconnectFromServer.
     */
    void onServerLeave() {
        connectedServer = null;
        maySendMessages = false;
        commandBar.setEnabled(false);
        commandBar.setText("");
        commandButton.setEnabled(false);
        disconnectFromServerMenuItem.setEnabled(false);
        connectToServerMenuItem.setEnabled(true);
        playerListModel.clear();
        pluginListModel.clear();
    }

    /**
     * Command input becomes usable only after login, not when the connection opens.
     */
    void onServerLogin() {
        maySendMessages = true;
        commandBar.setEnabled(true);
        commandButton.setEnabled(true);
    }

    /**
     * Stores the version that gates the plugin actions and logs it beside Packet.VERSION for
     * comparison.
     */
    void setServerVersion(int version) {
        this.serverVersion = version;
        addMessage(LogMessage.fromString("Server version: " + version));
        addMessage(LogMessage.fromString("Client version: " + Packet.VERSION));
    }

    /**
     * Logs the request first, then sends a PluginChancePacket only when the server reports version
     * 2 or higher; older or still unknown versions get a log note instead.
     */
    void togglePluginState(String name, boolean newState) {
        addMessage(LogMessage.fromString("Chancing enabled state of plugin '" + name + "' to " + newState));
        if (serverVersion < 2) {
            addMessage(LogMessage.fromString("Server is not supporting this action, try updating it"));
        } else {
            connectedServer.sendPacket(new PluginChancePacket(name, newState));
        }
    }

    /**
     * Shared by the log table and the chat list, so one checkbox controls scrolling in both.
     */
    private boolean isAutoScrollEnabled() {
        return autoScroll.isSelected();
    }
}
