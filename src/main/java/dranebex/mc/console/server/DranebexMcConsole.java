/*
 * Bukkit plugin that serves a remote console. onEnable points SSL at a keystore when none is
 * configured, builds a log handler that forwards Minecraft log records to connected clients, loads
 * users from the config, or writes a default config and disables itself, then opens the listening
 * socket and registers for events. Live sessions are kept in the synchronized online map by user
 * name; event handlers fan packets out to sessions whose protocol version is high enough.
 * onDisable detaches the handler, kicks sessions and closes the socket. pluginInstance lets static
 * entry points and SendVersionStuff reach the running instance.
 */
package dranebex.mc.console.server;

import dranebex.mc.console.server.event.RemoteJoinEvent;
import dranebex.mc.console.server.event.RemoteLeaveEvent;
import dranebex.mc.console.utils.ChatPacket;
import dranebex.mc.console.utils.KickPacket;
import dranebex.mc.console.utils.LogPacket;
import dranebex.mc.console.utils.Packet;
import dranebex.mc.console.utils.PlayerChancePacket;
import dranebex.mc.console.utils.PluginChancePacket;
import dranebex.mc.console.utils.StreamWriter;
import dranebex.mc.console.utils.VersionPacket;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocketFactory;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class DranebexMcConsole extends JavaPlugin implements Listener {

    /**
     * Shared logger used by logInfo and logError, which both prefix messages with the plugin tag.
     */
    static final Logger log = Logger.getLogger("Minecraft.DranebexMcConsole");
    /**
     * Created in onEnable, added to the Minecraft logger only when a users section exists, and
     * removed in onDisable.
     */
    private Handler logHandler;

    /**
     * Static entry point for text meant for a remote user's command sender; it goes through
     * pluginInstance, so it only works after onEnable has set that field.
     */
    static void onMessage(String userName, String message) {
        pluginInstance.disposeCommandSenderMessage(userName, message);
    }
    /**
     * Sessions by user name; Collections.synchronizedMap requires holding the map's lock while
     * iterating, which sendChat and sendPacket do.
     */
    private final Map<String, ConnectionData> online = Collections.synchronizedMap(new HashMap<String, ConnectionData>());
    /**
     * Null until onEnable opens the socket and again after onDisable, which uses null to skip
     * kicking sessions and closing.
     */
    ServerSocket incoming = null;
    /**
     * Assigned in onEnable before the log handler and listener are set up, and read by the static
     * helpers and SendVersionStuff.
     */
    static DranebexMcConsole pluginInstance;

    @Override
    public void onEnable() {
        logInfo("Plugin starting");
        // check and set keystore (if not already set)
        if (System.getProperty("javax.net.ssl.keyStore", null) == null) {
            try {
                // The keystore path is set to the Keystore file in the data folder whether or not
                // it exists yet; the copy below creates it on first run.
                File keyStore = new File(this.getDataFolder(), "Keystore");
                System.setProperty("javax.net.ssl.keyStore", keyStore.getAbsolutePath());
                System.setProperty("javax.net.ssl.keyStorePassword", "123456");

                // On first run the bundled mySrvKeystore resource is copied out in 1024-byte
                // chunks, and the copy is then made read-only.
                if (!keyStore.exists()) {
                    InputStream copyFrom = null;
                    try {
                        copyFrom = this.getResource("mySrvKeystore");
                        OutputStream copyTo = null;
                        try {
                            copyTo = new FileOutputStream(keyStore);
                            copyTo = new BufferedOutputStream(copyTo);

                            byte[] buf = new byte[1024];

                            // Copying continues while available reports more bytes, writing
                            // exactly the count each read returned.
                            while (copyFrom.available() > 0) {
                                int lenght = copyFrom.read(buf);
                                copyTo.write(buf, 0, lenght);
                            }
                        } finally {
                            if (copyTo != null) {
                                copyTo.close();
                            }
                        }
                    } finally {
                        if (copyFrom != null) {
                            copyFrom.close();
                        }
                    }

                    keyStore.setReadOnly();
                }
            } catch (Exception ex) {
                // A failure here is only logged; startup goes on with the keystore properties
                // already set.
                logError(ex);
            }
        }

        pluginInstance = this;
        logHandler = new Handler() {
            @Override
            public synchronized void publish(LogRecord record) {
                // Once the plugin is disabled the handler detaches itself from the Minecraft
                // logger, yet still forwards the current record.
                if (!DranebexMcConsole.this.isEnabled()) {
                    Logger.getLogger("Minecraft").removeHandler(this);
                }
                record.getSourceClassName();
                // Each record gets a new LogPacket per connection and goes to every online session
                // whatever its version.
                for (ConnectionData connection : DranebexMcConsole.this.online.values()) {
                    connection.sendData(new LogPacket(record));
                }
            }

            @Override
            public synchronized void flush() {
            }

            @Override
            public synchronized void close() throws SecurityException {
                for (ConnectionData connection : DranebexMcConsole.this.online.values()) {
                    connection.sendData(new KickPacket("Packet sender is shutting down? (USE /STOP IF YOU SHUTDOWN YOUR SERVER!!!!)"));
                    connection.getStream().stopSilency();
                }
            }
        };
        // Level ALL makes the handler itself filter nothing, so filtering is left to the loggers
        // feeding it.
        logHandler.setLevel(java.util.logging.Level.ALL);
        FileConfiguration config = this.getConfig();
        ConfigurationSection userConfig = config.getConfigurationSection("users");

        // No users section means no config yet: a default is written with port 25566, SSL on and
        // one operator user whose password is a random 130-bit number in base 36, and the plugin
        // disables itself before adding the log handler or opening a socket.
        if (userConfig == null) {
            this.getLogger().warning("No config found, generating default config (CHANCE YOUR PASSWORD!!!)");
            this.getConfig().set("port", 25566);
            this.getConfig().set("ssl", true);
            ConfigurationSection usersSection = this.getConfig().createSection("users");
            ConfigurationSection defaultUser = usersSection.createSection("default_user");
            defaultUser.set("pass", new BigInteger(130, new SecureRandom()).toString(36));
            defaultUser.set("op", true);
            defaultUser.set("tag", " [Remote] {0}: {1}");
            this.saveConfig();

            this.setEnabled(false);
            return;
        }
        // Reached only when a users section exists, since the branch above returns early.
        Logger.getLogger("Minecraft").addHandler(logHandler);
        // userList is rebuilt from the config on each enable; an entry without pass gets a null
        // password, which login rejects, while tag and op fall back to a remote tag and true.
        userList.clear();
        for (String userName : userConfig.getKeys(false)) {
            ConfigurationSection userSection = userConfig.getConfigurationSection(userName);
            userList.put(userName, new UserData(userName, userSection.getString("pass", null), userSection.getString("tag", "[remote] {0}: {1}"), userSection.getBoolean("op", true)));
        }

        try {
            int port = this.getConfig().getInt("port", 25566);
            // The ssl setting picks an SSL server socket from the default factory, which reads the
            // keystore properties set above, or a plain ServerSocket on the same port.
            incoming = this.getConfig().getBoolean("ssl", true) ? ((SSLServerSocketFactory) SSLServerSocketFactory.getDefault()).createServerSocket(port) : new ServerSocket(port);
            logInfo("Listing on port: " + port);
            BukkitScheduler scheduler = this.getServer().getScheduler();
            // The socket and scheduler go to SocketListenerTask on an async task, off the main
            // server thread; events are registered only after the socket opens.
            scheduler.scheduleAsyncDelayedTask(this, new SocketListenerTask(incoming, scheduler));

            Bukkit.getPluginManager().registerEvents(this, this);
        } catch (Exception e) {
            // Any failure while opening the socket or registering is logged and the plugin
            // disables itself.
            logError(e);
            this.setEnabled(false);
        }
    }

    @Override
    public void onDisable() {
        logInfo("Stopping");
        // Removing the handler first stops log forwarding before sessions are kicked.
        Logger.getLogger("Minecraft").removeHandler(logHandler);
        if (incoming != null) {
            for (ConnectionData connection : online.values()) {
                connection.sendData(new KickPacket("Plugin stopping"));
                connection.getStream().stopSilency();
            }
            try {
                incoming.close();
            } catch (IOException ex) {
                logError(ex);
            }
        }
        incoming = null;
        logInfo("Stopped");
    }

    static void logError(Exception ex) {
        // SocketExceptions whose message is socket closed or socket is closed, ignoring case, are
        // not logged; a SocketException with a null message throws NullPointerException here. All
        // else is logged at WARNING with its stack trace.
        if ((ex instanceof SocketException) && (ex.getMessage().equalsIgnoreCase("socket closed") || ex.getMessage().equalsIgnoreCase("socket is closed"))) {
            return;
        }
        log.log(Level.WARNING, "[DranebexMcConsole] Error: " + ex.getLocalizedMessage(), ex);
    }
    /**
     * Configured users by name, filled in onEnable and read by login and onConnection.
     */
    final Map<String, UserData> userList = Collections.synchronizedMap(new HashMap<String, UserData>());

    /**
     * True only for a known user whose non-null password equals pass; a null pass fails because
     * equals(null) is false.
     */
    boolean login(String userName, String pass) {
        UserData user = userList.get(userName);
        if (user == null || user.getPassword() == null) { // a user with no password can't log in
            return false;
        }
        if (!user.getPassword().equals(pass)) {
            return false;
        }
        return true;
    }

    /**
     * An existing session for the same user is kicked first, so each user has at most one entry in
     * online. The user must be in userList, or userData is null and isOperator throws; the
     * ConnectionData is built with 0 as its third argument and a command sender carrying the
     * user's op flag.
     */
    public ConnectionData onConnection(String user, StreamWriter toCon) {
        if (online.containsKey(user)) {
            this.removeUser(user, "Logged in from another location");
        }
        UserData userData = userList.get(user);
        ConnectionData connection = new ConnectionData(userData, toCon, 0, new DranebexCommandSender(user, toCon, userData.isOperator()));
        online.put(user, connection);

        Bukkit.getPluginManager().callEvent(new RemoteJoinEvent(user));

        return connection;
    }

    /**
     * Does nothing when the user has no session; otherwise kicks with the message, stops the
     * stream, drops the entry and fires RemoteLeaveEvent.
     */
    public void removeUser(String user, String message) {
        ConnectionData connection = online.get(user);
        if (connection != null) {
            connection.sendData(new KickPacket(message));
            connection.getStream().stopSilency();
            online.remove(user);

            Bukkit.getPluginManager().callEvent(new RemoteLeaveEvent(user));
        }
    }

    static void logInfo(String string) {
        log.log(Level.INFO, "[DranebexMcConsole] " + string);
    }

    private void disposeCommandSenderMessage(String userName, String message) {
        // The user must be online; a missing entry leaves connection null and getVersion throws
        // NullPointerException.
        ConnectionData connection = this.online.get(userName);
        int version = connection.getVersion();
        // Sessions below version 3 get the text written to the server log tagged with the user
        // name; version 3 and up are sent a ChatPacket with priority -1.
        if (version < 3) {
            logInfo("[commandExcuter][" + userName + "] " + message);
        } else {
            connection.sendData(new ChatPacket(message), -1);
        }
    }

    /**
     * Important text reaches every session, by the server log for versions below 3; other text is
     * only sent as a ChatPacket to sessions at version 3 or higher.
     */
    private void sendChat(String text, boolean important) {
        if (important) {
            synchronized (online) {
                for (Entry<String, ConnectionData> entry : online.entrySet()) {
                    ConnectionData value = entry.getValue();
                    int version = value.getVersion();
                    if (version < 3) {
                        DranebexMcConsole.logInfo("[commandExcuter][" + value.getName() + "] " + text);
                    } else {
                        value.sendData(new ChatPacket(text), -1);
                    }
                }
            }
        } else {
            this.sendPacket(new ChatPacket(text), 3, -1);
        }
    }

    /**
     * Holds the map lock while iterating and sends the same packet object to each session whose
     * version is at least miniumVersion; player and plugin changes use 1, chat uses 3.
     */
    private void sendPacket(Packet packet, int miniumVersion, int priority) {
        synchronized (online) {
            for (Entry<String, ConnectionData> entry : online.entrySet()) {
                ConnectionData connection = entry.getValue();
                if (connection.getVersion() >= miniumVersion) {
                    connection.sendData(packet, priority);
                }
            }
        }
    }

    /**
     * MONITOR runs after other handlers; the join goes to version 1 and up as a player change, and
     * the join message to version 3 and up as chat.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent evt) {
        this.sendPacket(new PlayerChancePacket(evt.getPlayer().getName(), true), 1, -1);

        this.sendChat(evt.getJoinMessage(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent evt) {
        this.sendPacket(new PlayerChancePacket(evt.getPlayer().getName(), false), 1, -1);

        this.sendChat(evt.getQuitMessage(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPluginDisable(PluginDisableEvent evt) {
        // Plugin state changes are sent by the plugin's full name from its description to sessions
        // at version 1 or more.
        this.sendPacket(new PluginChancePacket(evt.getPlugin().getDescription().getFullName(), false), 1, -1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPluginEnable(PluginEnableEvent evt) {
        this.sendPacket(new PluginChancePacket(evt.getPlugin().getDescription().getFullName(), true), 1, -1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChatMessage(AsyncPlayerChatEvent evt) {
        // The line is rebuilt with String.format from the event's format, player name and message;
        // format <%1$s> %2$s with player Sam and message hi gives <Sam> hi.
        this.sendChat(String.format(evt.getFormat(), evt.getPlayer().getName(), evt.getMessage()), false);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeathMessage(PlayerDeathEvent evt) {
        // Death messages that are null or empty after stripping color codes are not forwarded.
        if (evt.getDeathMessage() == null || ChatColor.stripColor(evt.getDeathMessage()).isEmpty()) {
            return;
        }
        this.sendChat(evt.getDeathMessage(), false);
    }

    /**
     * Records a session's newly reported protocol version and answers with this side's
     * Packet.VERSION. When the version goes from below 1 to 1 or more, the session also receives
     * every plugin with its enabled flag and every online player.
     */
    static class SendVersionStuff implements Callable<Object> {
        private final String user;
        private final int newVersion;

        public SendVersionStuff(String user, int newVersion) {
            this.user = user;
            this.newVersion = newVersion;
        }

        @Override
        public Object call() throws Exception {
            // The user must be online or old is null; the map entry is replaced by what setVersion
            // returns, while the packets below still go through old.
            ConnectionData old = pluginInstance.online.get(user);
            int oldVersion = old.getVersion();
            pluginInstance.online.put(user, old.setVersion(newVersion));
            old.sendData(new VersionPacket(Packet.VERSION));
            if (oldVersion < 1 && newVersion >= 1) {
                for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
                    old.sendData(new PluginChancePacket(p.getDescription().getFullName(), p.isEnabled()), -1);
                }

                for (Player p : Bukkit.getOnlinePlayers()) {
                    old.sendData(new PlayerChancePacket(p.getName(), p.isOnline()), -1);
                }
            }
            return null;
        }
    }
}
