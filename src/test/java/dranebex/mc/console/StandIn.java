/*
 * Launches a separate JVM running standin.StandInServer in a fresh temporary folder, with the
 * plugin and EventRecorder given as arguments. A daemon reader thread collects every line the
 * child prints into a Lines buffer. Tests send console commands through the child's standard input
 * and wait for output lines with await. They also open client connections whose callbacks become
 * lines of a Client, itself a Lines buffer. The constructor returns only once the plugin has
 * announced its port, or its disabling when no config was written, and close stops the process.
 */
package dranebex.mc.console;

import static org.junit.jupiter.api.Assertions.fail;

import dranebex.mc.console.client.connection.DisconnectReason;
import dranebex.mc.console.client.connection.ServerConnection;
import dranebex.mc.console.client.connection.ServerConnectionHandler;
import dranebex.mc.console.client.connection.messages.ChatMessage;
import dranebex.mc.console.client.connection.messages.LogMessage;
import dranebex.mc.console.server.DranebexMcConsole;
import dranebex.mc.console.utils.PluginInformationPacket;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

/** The stand-in server of stubs/ in a process of its own, running the plugin and the EventRecorder plugin. */
public final class StandIn implements AutoCloseable {

    static {
        // Runs once when the class loads, before any connection a test opens, so SSL sockets made
        // in this JVM take their trust store from the keystore file beside the plugin's compiled
        // classes.
        System.setProperty("javax.net.ssl.trustStore", where(DranebexMcConsole.class) + "/mySrvKeystore");
        System.setProperty("javax.net.ssl.trustStorePassword", "123456");
    }

    public final Path folder;
    public final int port;
    private final Process process;
    private final PrintWriter console;
    private final Lines output = new Lines();

    /** Starts in a new folder: with config.yml (users default_user/secret, op, guest/guest and nopass) unless port is 0. */
    public StandIn(int port, boolean ssl) throws IOException {
        this.port = port;
        folder = Files.createTempDirectory("standin");
        // With port 0 no config.yml is written, so the plugin meets a first start. Otherwise the
        // file fixes the port, the SSL switch and three users, one of them without a password.
        if (port != 0) {
            Path config = folder.resolve("plugins/DranebexMcConsole/config.yml");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "port: " + port + "\nssl: " + ssl + "\nusers:\n"
                    + "  default_user: {pass: secret, op: true, tag: ' [Remote] {0}: {1}'}\n"
                    + "  guest: {pass: guest, op: false, tag: '<{0}> {1}'}\n"
                    + "  nopass: {op: true}\n");
        }
        // The child's class path holds only the Bukkit API and SnakeYAML, and the plugin and
        // EventRecorder locations go as arguments. Standard error is merged into standard output
        // so the reader thread sees both.
        process = new ProcessBuilder("java", "-cp", where(Bukkit.class) + File.pathSeparator + where(Yaml.class),
                "standin.StandInServer", where(DranebexMcConsole.class), where(EventRecorder.class))
                .directory(folder.toFile()).redirectErrorStream(true).start();
        // Auto-flush is on, so each console line reaches the child as soon as it is printed.
        console = new PrintWriter(process.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.add(line);
                }
            } catch (IOException e) {
                output.add("read failed: " + e);
            }
        });
        // As a daemon, the reader does not keep the test JVM alive if the child never closes its
        // output.
        reader.setDaemon(true);
        reader.start();
        // Blocks up to 15 seconds. With port 0 the plugin is expected to disable itself after
        // writing its default config; otherwise it must report its listening port.
        await(port == 0 ? "Disabling DranebexMcConsole" : "Listing on port");
    }

    public static StandIn withConfig(boolean ssl) throws IOException {
        int port;
        // Binding port 0 lets the system pick a free port, which is released again for the child
        // to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        return new StandIn(port, ssl);
    }

    private static String where(Class<?> type) {
        try {
            // Resolves the jar or class folder the type was loaded from. Any failure, such as a
            // class without a code source, becomes an IllegalStateException.
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a line of the server's output that holds the text. */
    public String await(String text) {
        return output.await(text);
    }

    public void console(String line) {
        console.println(line);
    }

    /** Connects and logs in through the client's ServerConnection. */
    public Client connect(String user, String pass, boolean ssl) {
        Client client = new Client();
        // The port is passed as text, which ServerConnection converts itself. Login results arrive
        // as lines through this Client's callbacks.
        client.connection = new ServerConnection(client, "localhost", String.valueOf(port), user, pass.toCharArray(), ssl);
        client.connection.doConnect();
        return client;
    }

    @Override
    public void close() throws InterruptedException {
        // Asks the child to stop through its console first, and kills it if it has not exited
        // after 10 seconds.
        console("stop");
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }

    /** Lines that tests wait for, in any order: each line answers one wait. */
    public static class Lines {
        private final List<String> lines = new ArrayList<String>();

        /**
         * Guarded by this object's monitor; notifyAll wakes every waiting await so each rechecks
         * the buffer.
         */
        synchronized void add(String line) {
            lines.add(line);
            notifyAll();
        }

        public synchronized String await(String text) {
            // The deadline is fixed once and the remaining time is recomputed after each wake-up,
            // so spurious or unrelated wake-ups never extend the 15-second wait.
            long end = System.currentTimeMillis() + 15000;
            try {
                for (long left = 15000; left > 0; left = end - System.currentTimeMillis()) {
                    // Scans oldest first and removes the line it returns, so two waits for the
                    // same text need two matching lines.
                    for (Iterator<String> i = lines.iterator(); i.hasNext(); ) {
                        String line = i.next();
                        if (line.contains(text)) {
                            i.remove();
                            return line;
                        }
                    }
                    // wait releases the monitor, letting the reader thread or a client callback
                    // add lines in the meantime.
                    wait(left);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and falls through to the failure below.
                Thread.currentThread().interrupt();
            }
            // fail throws, so this return only satisfies the String result type. The message lists
            // the lines still unclaimed.
            return fail("No line with: " + text + " in " + lines);
        }
    }

    /** What a client connection hands on, one line each: "log ...", "chat ...", "player NAME true", ... */
    public static final class Client extends Lines implements ServerConnectionHandler {
        /**
         * Set by connect after construction, so a test can send packets or disconnect through it.
         */
        public ServerConnection connection;

        /**
         * Adds no line, so tests cannot wait for the connect step itself; login is the first line
         * a successful connection adds.
         */
        @Override
        public void onConnect() {
        }

        @Override
        public void onLogin() {
            add("login");
        }

        @Override
        public void onLeave(DisconnectReason reason) {
            add("leave " + reason);
        }

        @Override
        public void togglePlayerState(String player, boolean online) {
            add("player " + player + " " + online);
        }

        @Override
        public void togglePluginState(String name, boolean enabled) {
            add("plugin " + name + " " + enabled);
        }

        @Override
        public void onMessage(LogMessage message) {
            add("log " + message.getHTML());
        }

        @Override
        public void onError(Throwable error) {
            add("error " + error);
        }

        @Override
        public void versionUpdate(int version) {
            add("version " + version);
        }

        @Override
        public void onChatMessage(ChatMessage message) {
            add("chat " + message.getPlain());
        }

        @Override
        public void handleRequestPacket(PluginInformationPacket packet) {
            add("info " + packet);
        }
    }
}
