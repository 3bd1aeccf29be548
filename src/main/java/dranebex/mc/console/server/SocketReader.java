/*
 * Handles one client connection from start to end on an asynchronous thread. It sets up object
 * streams, reads a user name and password, and checks the login. A refused client is kicked. An
 * accepted one is registered on the main thread, and incoming packets are dispatched until the
 * client kicks, is disconnected or the stream ends. The finally block closes the socket and
 * removes the user if it was registered.
 */
package dranebex.mc.console.server;

import dranebex.mc.console.Statics;
import dranebex.mc.console.utils.ChatPacket;
import dranebex.mc.console.utils.ClientToServerPacket;
import dranebex.mc.console.utils.CorrectLoginPacket;
import dranebex.mc.console.utils.ErrorHandler;
import dranebex.mc.console.utils.KickPacket;
import dranebex.mc.console.utils.Packet;
import dranebex.mc.console.utils.PingPacket;
import dranebex.mc.console.utils.PluginChancePacket;
import dranebex.mc.console.utils.PluginInformationPacket;
import dranebex.mc.console.utils.StreamWriter;
import dranebex.mc.console.utils.VersionPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitScheduler;

class SocketReader implements Runnable {

    private final Socket socket;
    
    /**
     * Fetched once, when the class is first loaded, and shared by all readers.
     */
    private static final BukkitScheduler scheduler = Bukkit.getScheduler();

    public SocketReader(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        ObjectInputStream input = null;
        boolean addedToList = false;
        String user = null;
        try {
            DranebexMcConsole.logInfo("Connection from: "
                    + socket.getRemoteSocketAddress().toString());
            ObjectOutputStream out = new ObjectOutputStream(
                    new BufferedOutputStream(socket.getOutputStream()));
            // Stopping the writer closes the socket through onStop, which is why the finally block
            // checks whether the socket is already closed.
            StreamWriter toCon = new StreamWriter(new ErrorHandler() {

                @Override
                public void onError(Exception e) {
                    DranebexMcConsole.logError(e);
                }

                @Override
                public void onStop() {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        DranebexMcConsole.logError(e);
                    }
                }
            }, out);
            // The output header is flushed before the ObjectInputStream is built. That constructor
            // blocks until the peer's header arrives, so if both ends waited for input first,
            // neither would ever send.
            out.flush();
            input = new ObjectInputStream(new BufferedInputStream(socket
                    .getInputStream()));
            // a client sends strings only (they pass no filter): refuse every class
            input.setObjectInputFilter(info -> info.serialClass() == null
                    ? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED);
            toCon.start();
            // The client must send the user name and then the password as the first two objects;
            // anything else fails the cast or the filter and ends in the catch blocks.
            user = (String) input.readObject();
            String pass = (String) input.readObject();
            boolean isLoggedIn = DranebexMcConsole.pluginInstance.login(user, pass);
            DranebexMcConsole.logInfo(socket.getRemoteSocketAddress().toString()
                    + " is trying to log in as "
                    + user
                    + (isLoggedIn ? " and succeed." : ", but he failed."));
            if (isLoggedIn) {
                UserData userData = DranebexMcConsole.pluginInstance.userList
                        .get(user);
                // quoteReplacement makes characters such as $ or \ in the user name literal;
                // otherwise a name like a$1 would be read as a group reference by replaceAll.
                String chat = Statics.CHAT_USER_NAME_PATTERN
                        .matcher(userData.getChatTag()).replaceAll(Matcher.quoteReplacement(user));
                // confirm the login before the user is online, so no log record comes first
                toCon.sendData(new CorrectLoginPacket());
                // get() blocks this reader until the main thread has run the accept task. A null
                // result means the user already has a connection.
                ConnectionData connection = scheduler.callSyncMethod(
                        DranebexMcConsole.pluginInstance,
                        new ConnectionAcceptTask(user, toCon,
                                DranebexMcConsole.pluginInstance)).get();
                if (connection != null) {
                    // Set before reading packets, so the finally block removes the user even when
                    // reading throws.
                    addedToList = true;
                	// Both return values lead into the finally block; returning early only skips
                	// the rest of the try.
                	if(readPackets(input, toCon, user, chat, connection)) return;
                } else {
                    // A duplicate login is refused the same way as a bad password: a kick, then
                    // stopSilency, a one-second pause and stopAndWait.
                    toCon.sendData(new KickPacket("Already logged in"));
                    toCon.stopSilency();
                    Thread.sleep(1000);
                    toCon.stopAndWait();
                }
            } else {
                toCon.sendData(new KickPacket("Cannot login"));
                toCon.stopSilency();
                Thread.sleep(1000);
                toCon.stopAndWait();
            }

        } catch (ExecutionException e) {
            DranebexMcConsole.logError(e);
        } catch (InterruptedException e) {
            DranebexMcConsole.logError(e);
        } catch (ClassNotFoundException e) {
            DranebexMcConsole.logError(e);
        } catch (EOFException e) {
            // Ignore
        } catch (IOException e) {
            DranebexMcConsole.logError(e);
        } finally {
            // When the writer's onStop has already closed the socket, the method returns here and
            // the removal step below does not run.
            if (socket.isClosed()) {
                return;
            }
            try {
                socket.close();
            } catch (IOException e) {
                DranebexMcConsole.logError(e);
            }
            if (addedToList) {
                try {
                    // Removal runs on the main thread and is waited for. If this thread is
                    // interrupted while waiting, it returns without logging.
                    scheduler.callSyncMethod(
                            DranebexMcConsole.pluginInstance,
                            new PlayerRemoveTask(user,
                                    DranebexMcConsole.pluginInstance)).get();
                } catch (InterruptedException e) {
                    return;
                } catch (ExecutionException e) {
                    DranebexMcConsole.logError(e);
                }
            }
        }
    }

	/**
	 * Reads packets until Packet.read returns null, which returns false. A KickPacket from the
	 * client or a packet that is not a ClientToServerPacket returns true, the latter after
	 * disconnecting with the offending class name. The tasks scheduled here are not waited on, so
	 * reading continues while the main thread handles them.
	 */
	private boolean readPackets(ObjectInputStream input, StreamWriter toCon,
			String user, String chat, ConnectionData connection)
			throws NullPointerException, ClassNotFoundException, IOException {
		Packet packet;
		while ((packet = Packet.read(input)) != null) {
			if (packet instanceof KickPacket) {
				return true;
			} else if (packet instanceof PingPacket) {
			    // Pings are echoed back as the same packet object.
			    toCon.sendData(packet);
			} else if (packet instanceof VersionPacket) {
			    scheduler.callSyncMethod(
			        DranebexMcConsole.pluginInstance,
			        new DranebexMcConsole.SendVersionStuff(user, ((VersionPacket) packet).getVersion()));
			} else if (packet instanceof ChatPacket) {
			    scheduler
			            .callSyncMethod(
			                DranebexMcConsole.pluginInstance,
			                new ChatHandlerTask(((ChatPacket) packet).getMessage(),
			                    user, chat, connection));
			} else if (packet instanceof PluginChancePacket && connection.isOp()) {
			    PluginChancePacket chance = ((PluginChancePacket) packet);
			    scheduler.callSyncMethod(DranebexMcConsole.pluginInstance,
			        new PluginChanceTask(chance.getPlugin(), chance.isMustAdd()));
			} else if(packet instanceof PluginInformationPacket) {
			    PluginInformationPacket info = (PluginInformationPacket)packet;
			    scheduler.callSyncMethod(DranebexMcConsole.pluginInstance, new PluginInformationTask(info.getName(), toCon, info.getRequestId()));
			} else if (!(packet instanceof ClientToServerPacket)) {
			    connection.disconnect("Packet error, exepted 'ClientToServerPacket(or subclasses of it)', got "
			        + packet.getClass().getName());
			    return true;
			}
        }
	    return false;
    }
    
}
