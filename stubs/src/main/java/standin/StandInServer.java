// Stand-in for a Minecraft server (the Bukkit host), written for running DranebexMcConsole here:
// no registry here serves one. It loads plugin jars, runs them and plays players from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Usage: java -jar bukkit-standin.jar PLUGIN_JAR... in the server's folder, then console lines:
 * join NAME, quit NAME, chat NAME TEXT, kill NAME, stop, or a command (list, say TEXT).
 */
public class StandInServer implements Server {

    private static final String YELLOW = "\u00A7e";

    private final Logger logger = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** The online players; only the server thread touches them. */
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<String, OnlinePlayer>();
    private final CommandSender console = new Console();

    private static final class OnlinePlayer implements Player {
        private final String name;
        private volatile boolean online = true;

        OnlinePlayer(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isOnline() {
            return online;
        }
    }

    private final class Console extends PermissibleBase implements CommandSender {
        Console() {
            super(null);
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void setOp(boolean value) {
            throw new UnsupportedOperationException("The console is always op");
        }

        @Override
        public void sendMessage(String message) {
            logger.info(message);
        }

        @Override
        public void sendMessage(String[] messages) {
            for (String message : messages) {
                sendMessage(message);
            }
        }

        @Override
        public Server getServer() {
            return StandInServer.this;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s] %5$s%6$s%n");
        final StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        ClassLoader parent = StandInServer.class.getClassLoader();
        for (String jar : args) {
            parent = server.load(new File(jar), parent);
        }
        final PluginManager pm = server.pluginManager;
        server.onServerThread(() -> {
            for (Plugin plugin : pm.getPlugins()) {
                pm.enablePlugin(plugin);
            }
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            final String command = line.trim();
            if (!command.isEmpty()) {
                server.onServerThread(() -> server.consoleLine(command));
            }
        }
        server.onServerThread(() -> {
            Plugin[] plugins = pm.getPlugins();
            for (int i = plugins.length - 1; i >= 0; i--) {
                pm.disablePlugin(plugins[i]);
            }
        });
        server.logger.info("Server stopped");
        System.exit(0);
    }

    private void onServerThread(Runnable task) throws InterruptedException {
        try {
            scheduler.callSyncMethod(null, Executors.callable(task)).get();
        } catch (ExecutionException e) {
            logger.log(Level.SEVERE, "Error on the server thread", e.getCause());
        }
    }

    /** Each jar's class loader sees the classes of the jars before it, as a plugin sees those it depends on. */
    private ClassLoader load(File jar, ClassLoader parent) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, parent);
        URL pluginYml = loader.findResource("plugin.yml");
        if (pluginYml == null) {
            throw new IllegalArgumentException(jar + " holds no plugin.yml");
        }
        PluginDescriptionFile description;
        try (InputStream in = pluginYml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File("plugins", description.getName()), loader);
        pluginManager.addPlugin(plugin);
        logger.info("Loaded " + description.getFullName());
        return loader;
    }

    private void consoleLine(String line) {
        String[] words = line.split(" +", 3);
        String name = words.length > 1 ? words[1] : "";
        OnlinePlayer player = players.get(name);
        switch (words[0]) {
            case "join":
                if (words.length == 2 && player == null) {
                    player = new OnlinePlayer(name);
                    players.put(name, player);
                    PlayerJoinEvent join = new PlayerJoinEvent(player, YELLOW + name + " joined the game");
                    pluginManager.callEvent(join);
                    logger.info(join.getJoinMessage());
                    return;
                }
                break;
            case "quit":
                if (player != null) {
                    players.remove(name);
                    player.online = false;
                    PlayerQuitEvent quit = new PlayerQuitEvent(player, YELLOW + name + " left the game");
                    pluginManager.callEvent(quit);
                    logger.info(quit.getQuitMessage());
                    return;
                }
                break;
            case "chat":
                if (player != null && words.length == 3) {
                    // This stub fires the chat event on the server thread. A real server fires it
                    // asynchronously, off the main thread.
                    AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, words[2]);
                    pluginManager.callEvent(chat);
                    logger.info(String.format(chat.getFormat(), name, chat.getMessage()));
                    return;
                }
                break;
            case "kill":
                if (player != null) {
                    PlayerDeathEvent death = new PlayerDeathEvent(name + " died");
                    pluginManager.callEvent(death);
                    logger.info(death.getDeathMessage());
                    return;
                }
                break;
            default:
                dispatchCommand(console, line);
                return;
        }
        logger.warning("Usage: join NAME, or for an online player: quit NAME, chat NAME TEXT, kill NAME");
    }

    /** Knows list and say; a sender that is not op may use neither. Answers go to the sender. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +", 2);
        String label = words[0].toLowerCase();
        // Only list and say exist here. A real server also runs its other built-in commands and
        // the commands plugins declare in plugin.yml.
        if (!label.equals("list") && !label.equals("say")) {
            sender.sendMessage("Unknown command: /" + label);
            return false;
        }
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        if (!sender.hasPermission("minecraft.command." + label)) {
            sender.sendMessage("You do not have permission to use /" + label);
        } else if (label.equals("list")) {
            sender.sendMessage("There are " + players.size() + " players online: " + String.join(", ", players.keySet()));
        } else {
            broadcastMessage("[" + sender.getName() + "] " + (words.length > 1 ? words[1] : ""));
        }
        return true;
    }

    @Override
    public int broadcastMessage(String message) {
        // The message is only logged and the online count is returned. A real server sends it to
        // each user holding bukkit.broadcast.user and returns that count.
        logger.info(message);
        return players.size();
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This stub returns a copy, while a real server returns a live, unmodifiable view of its
        // players.
        return new ArrayList<Player>(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
