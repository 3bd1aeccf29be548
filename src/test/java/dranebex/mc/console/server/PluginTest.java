/*
 * Integration tests of the server plugin. Each starts a StandIn server process and connects with
 * the client's ServerConnection or a raw socket, then checks both the lines the client reports and
 * the lines the server prints. Together they cover the default config, plain and SSL login, kicks,
 * the handshake with version, plugins and players, chat and commands, plugin toggling and
 * information, pings, refused packets and shutdown.
 */
package dranebex.mc.console.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dranebex.mc.console.StandIn;
import dranebex.mc.console.utils.CorrectLoginPacket;
import dranebex.mc.console.utils.KickPacket;
import dranebex.mc.console.utils.LogPacket;
import dranebex.mc.console.utils.Packet;
import dranebex.mc.console.utils.PingPacket;
import dranebex.mc.console.utils.PluginChancePacket;
import dranebex.mc.console.utils.PluginInformationPacket;
import dranebex.mc.console.utils.ChatPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/** The plugin in the stand-in server, driven over a real socket by the client's own classes. */
class PluginTest {

    @Test
    void firstStartWritesDefaultConfigAndDisables() throws Exception {
        // Port 0 writes no config, so the plugin creates its defaults and disables itself; the
        // file is then read back as YAML.
        try (StandIn server = new StandIn(0, false)) {
            Path config = server.folder.resolve("plugins/DranebexMcConsole/config.yml");
            Map<String, Object> yaml = new Yaml().load(Files.readString(config));
            assertEquals(25566, yaml.get("port"));
            assertEquals(true, yaml.get("ssl"));
            Map<?, ?> user = (Map<?, ?>) ((Map<?, ?>) yaml.get("users")).get("default_user");
            // The default password is not fixed; it is only required to be longer than 10
            // characters.
            assertTrue(user.get("pass").toString().length() > 10);
            assertEquals(true, user.get("op"));
            assertEquals(" [Remote] {0}: {1}", user.get("tag"));
        }
    }

    @Test
    void sslLoginGetsTheServerLogAndFiresJoinAndLeave() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            // With SSL on, the plugin is expected to create a keystore in its folder.
            assertTrue(Files.exists(server.folder.resolve("plugins/DranebexMcConsole/Keystore")));
            StandIn.Client client = server.connect("default_user", "secret", true);
            client.await("login");
            server.await("Heard RemoteJoinEvent default_user");
            server.console("say hello");
            // A console say must reach the client as a log line.
            client.await("[CONSOLE] hello");
            client.connection.disconnect();
            server.await("Heard RemoteLeaveEvent default_user");
        }
    }

    @Test
    void plainSocketWhenSslIsOff() throws Exception {
        try (StandIn server = StandIn.withConfig(false)) {
            server.connect("default_user", "secret", false).await("login");
        }
    }

    @Test
    void wrongPasswordIsKicked() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            StandIn.Client client = server.connect("default_user", "wrong", true);
            // The client reports the kick message and then leaves with reason KICK.
            client.await("Kicked by server: Cannot login");
            client.await("leave KICK");
            // nopass has no password in the config, and a login with one is refused.
            server.connect("nopass", "1234", true).await("Kicked by server: Cannot login");
        }
    }

    @Test
    void aLoginThatIsNoStringIsRefusedUnread() throws Exception {
        // With SSL off, plain object streams can be written straight to the socket.
        try (StandIn server = StandIn.withConfig(false); Socket socket = new Socket("localhost", server.port)) {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeObject(new Date()); // a user name is a string
            out.flush();
            // The server's deserialization filter rejects the object, and the rejection appears in
            // the server log.
            server.await("[DranebexMcConsole] Error: filter status: REJECTED");
        }
    }

    @Test
    void sameUserAgainKicksTheOlderConnection() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            StandIn.Client first = server.connect("default_user", "secret", true);
            first.await("login");
            // A second login with the same name makes the server drop the first connection with
            // this message.
            server.connect("default_user", "secret", true).await("login");
            first.await("Disconnected by server: Logged in from another location");
        }
    }

    @Test
    void versionHandshakeListsPluginsAndPlayers() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            // Steve joins before the client connects, so he must appear in the initial player
            // list.
            server.console("join Steve");
            server.await("Steve joined the game");
            StandIn.Client client = server.connect("default_user", "secret", true);
            // The handshake sends version 4, then one plugin line per loaded plugin and one player
            // line per online player.
            client.await("version 4");
            client.await("plugin DranebexMcConsole v4 true");
            client.await("plugin EventRecorder v1.0 true");
            client.await("player Steve true");
        }
    }

    @Test
    void chatIsBroadcastThroughTheTagAsWritten() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            StandIn.Client client = server.connect("default_user", "secret", true);
            client.await("version 4");
            // Dollar signs and backslashes are special in regex replacement strings, and the event
            // must carry them literally.
            client.connection.sendPacket(new ChatPacket("it costs $5 \\o/"));
            // The tag fills in the user name and the message and starts with a space, hence the
            // two spaces after ChatEvent.
            server.await("Heard ChatEvent  [Remote] default_user: it costs $5 \\o/");
        }
    }

    @Test
    void commandAnswersComeBackAsChatAndNeedOp() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            StandIn.Client op = server.connect("default_user", "secret", true);
            op.await("version 4");
            op.connection.sendPacket(new ChatPacket("/list"));
            // The op's command runs, and its answer returns as a chat line.
            op.await("chat There are 0 players online");
            StandIn.Client guest = server.connect("guest", "guest", true);
            guest.await("version 4");
            guest.connection.sendPacket(new ChatPacket("/list"));
            // The guest, configured without op, gets the permission message instead.
            guest.await("chat You do not have permission to use /list");
        }
    }

    @Test
    void playersJoiningChattingDyingAndLeavingArePushed() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            StandIn.Client client = server.connect("default_user", "secret", true);
            client.await("version 4");
            server.console("join Steve");
            client.await("player Steve true");
            client.await("chat Steve joined the game");
            server.console("chat Steve hi");
            client.await("chat <Steve> hi");
            server.console("kill Steve");
            client.await("chat Steve died");
            server.console("quit Steve");
            client.await("player Steve false");
            client.await("chat Steve left the game");
        }
    }

    @Test
    void clientDisablesAndEnablesAnotherPlugin() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            StandIn.Client client = server.connect("default_user", "secret", true);
            client.await("plugin EventRecorder v1.0 true");
            // An op may disable and re-enable another plugin, and each change comes back as a
            // plugin line.
            client.connection.sendPacket(new PluginChancePacket("EventRecorder", false));
            client.await("plugin EventRecorder v1.0 false");
            client.connection.sendPacket(new PluginChancePacket("EventRecorder", true));
            client.await("plugin EventRecorder v1.0 true");
            StandIn.Client guest = server.connect("guest", "guest", true);
            guest.await("version 4");
            // The guest's disable request must change nothing: the chat sent next is heard by
            // EventRecorder, which would not be listening had it been disabled.
            guest.connection.sendPacket(new PluginChancePacket("EventRecorder", false));
            guest.connection.sendPacket(new ChatPacket("not op"));
            server.await("Heard ChatEvent <guest> not op");
        }
    }

    @Test
    void pluginInformationOfAKnownAndAnUnknownPlugin() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            StandIn.Client client = server.connect("default_user", "secret", true);
            client.await("version 4");
            // Request id 3 is echoed in the answer, which lists EventRecorder's commands,
            // description, website and authors.
            client.connection.sendPacket(new PluginInformationPacket(3, "EventRecorder"));
            client.await("info PluginInformationPacket{requestId=3, commands=[ record ], description=Logs the remote events"
                    + " for the tests., website=http://localhost/recorder, authors=[ Alice,Bob ], name=EventRecorder, found=true}");
            // An unknown plugin still gets an answer, with id 4 and fixed not-found values.
            client.connection.sendPacket(new PluginInformationPacket(4, "Nope"));
            client.await("requestId=4, commands=[ ], description=We weren't able to find the plugin you specifid!, website=,"
                    + " authors=[ None ], name=Plugin not found!");
        }
    }

    @Test
    void pingIsEchoedAndAServerPacketDisconnects() throws Exception {
        try (StandIn server = StandIn.withConfig(false); Socket socket = new Socket("localhost", server.port)) {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // A login is the user name, then the password, each written as a serialized string.
            out.writeObject("default_user");
            out.writeObject("secret");
            out.flush();
            // Built after the login is flushed, since the ObjectInputStream constructor blocks
            // until the peer's stream header arrives.
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
            assertInstanceOf(CorrectLoginPacket.class, Packet.read(in));
            new PingPacket().write(out);
            out.flush();
            // Log packets may arrive in between, so they are skipped.
            assertInstanceOf(PingPacket.class, readSkippingLog(in));
            // CorrectLoginPacket is a packet the server sends, not one it accepts, so sending it
            // ends in a kick whose message starts with Packet error.
            new CorrectLoginPacket().write(out);
            out.flush();
            KickPacket kick = (KickPacket) readSkippingLog(in);
            assertTrue(kick.getMessage().startsWith("Packet error"));
        }
    }

    private static Packet readSkippingLog(ObjectInputStream in) throws Exception {
        Packet packet;
        // Reads until a packet that is not a LogPacket; a stream carrying only log packets would
        // block here.
        while ((packet = Packet.read(in)) instanceof LogPacket) {
        }
        return packet;
    }

    @Test
    void disablingThePluginKicksClientsAndClosesThePort() throws Exception {
        try (StandIn server = StandIn.withConfig(true)) {
            StandIn.Client client = server.connect("default_user", "secret", true);
            client.await("version 4");
            // Disabling the plugin itself disconnects its clients with this message.
            client.connection.sendPacket(new PluginChancePacket("DranebexMcConsole", false));
            client.await("Disconnected by server: Plugin stopping");
            server.await("[DranebexMcConsole] Stopped");
            // The listening port is closed, so a new connection is refused.
            assertThrows(ConnectException.class, () -> new Socket("localhost", server.port).close());
        }
    }
}
