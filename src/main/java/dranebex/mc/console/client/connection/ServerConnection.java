/*
 * Runs one client session with a remote console server on a SwingWorker background thread. It
 * validates the settings, connects a plain or TLS socket, logs in over Java object streams, then
 * reads packets until the server kicks, the stream ends or the user quits. Log and chat packets
 * are published to process on the Swing thread, while player, plugin and version packets become
 * property-change events relayed to the handler. The final DisconnectReason reaches the handler in
 * done. doConnect must run before sendPacket or disconnect, because both use state that only the
 * worker sets.
 */
package dranebex.mc.console.client.connection;

import dranebex.mc.console.client.connection.messages.ChatMessage;
import dranebex.mc.console.client.connection.messages.Data;
import dranebex.mc.console.client.connection.messages.LogMessage;
import dranebex.mc.console.client.connection.messages.Type;
import dranebex.mc.console.utils.ChatPacket;
import dranebex.mc.console.utils.CorrectLoginPacket;
import dranebex.mc.console.utils.ErrorHandler;
import dranebex.mc.console.utils.KickPacket;
import dranebex.mc.console.utils.LogPacket;
import dranebex.mc.console.utils.Packet;
import dranebex.mc.console.utils.PingPacket;
import dranebex.mc.console.utils.PlayerChancePacket;
import dranebex.mc.console.utils.PluginChancePacket;
import dranebex.mc.console.utils.PluginInformationPacket;
import dranebex.mc.console.utils.VersionPacket;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.net.ssl.SSLSocketFactory;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ServerConnection extends
		SwingWorker<DisconnectReason, Data> {
	/**
	 * Static, so a single scheduler thread runs the keep-alive pings of every connection.
	 */
	public static ScheduledExecutorService threadPool =
			Executors.newScheduledThreadPool(1);
	/**
	 * Set only in done, so isOnline stays true from construction until the worker has finished.
	 */
	private boolean disconnected;

	/**
	 * Settings checked by parseData, with the port already parsed to an int and the password as a
	 * String.
	 */
	private static class ServerData {
		private final String host;
		private final int port;
		private final String userName;
		private final String pass;

		public ServerData(String host, int port, String userName, String pass) {
			this.host = host;
			this.port = port;
			this.userName = userName;
			this.pass = pass;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		public String getUserName() {
			return userName;
		}

		public String getPass() {
			return pass;
		}
	}

	private final boolean ssl;
	private final ServerConnectionHandler handler;
	private final Socket connection;
	private final String host;
	private final String port;
	private final String userName;
	private final char[] pass;
	/**
	 * Volatile because the worker thread sets it while sendPacket callers and the ping task read
	 * it from other threads.
	 */
	private volatile DataHolder sendStreams;
	/**
	 * The worker thread, which disconnect interrupts to end the read loop.
	 */
	private volatile Thread thisThread;

	public ServerConnection(final ServerConnectionHandler handler, String host,
			String port, String userName, char[] pass, boolean ssl) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.pass = pass;
		this.handler = handler;
		// SwingWorker delivers these events on the Swing event thread, so the handler's toggle and
		// version callbacks run there with the payload from the event's new value.
		addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("version".equals(evt.getPropertyName()))
					handler.versionUpdate((Integer) evt.getNewValue());
				else if ("plugin".equals(evt.getPropertyName())) {
					PluginChance state = (PluginChance) evt.getNewValue();
					handler.togglePluginState(state.getPlugin(),
							state.getEnabled());
				} else if ("player".equals(evt.getPropertyName())) {
					PlayerChance state = (PlayerChance) evt.getNewValue();
					handler.togglePlayerState(state.getPlayer(),
							state.getOnline());
				}
			}
		});
		this.ssl = ssl;
		try {
			// The socket is created unconnected and is connected later in doInBackground, with a
			// timeout.
			this.connection =
					ssl ? SSLSocketFactory.getDefault().createSocket()
							: new Socket();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Closes the socket if the worker never closed it, for example when doConnect was never
	 * called.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			if (!connection.isClosed())
				connection.close();
		}
	}

	public boolean isOnline() {
		return !disconnected;
	}

	public void doConnect() {

		// A SwingWorker runs only once, so reconnecting needs a new ServerConnection.
		execute();
	}

	public void sendPacket(Packet p) {
		// Requires a completed login, because sendStreams stays null until doLogin returns.
		sendStreams.getToServerStream().sendData(p);
	}

	public void disconnect() throws IOException {
		// Sends "bye" and interrupts the worker, which returns QUIT once it sees the interrupt
		// after the next packet or after a failed read.
		if (!connection.isInputShutdown() && !connection.isClosed()) {
			sendPacket(new KickPacket("bye"));
			thisThread.interrupt();
		}
	}

	@Override
	protected void process(List<Data> list) {
		// Runs on the Swing thread with the messages published since the last call; other Data
		// types are ignored.
		for (Data msg : list) {
			if (msg instanceof LogMessage)
				handler.onMessage((LogMessage) msg);
			else if (msg instanceof ChatMessage)
				handler.onChatMessage((ChatMessage) msg);
		}
	}

	private ServerData parseData() {
		int port = 0;
		try {
			// Example: "25575" becomes 25575, while "abc" throws IllegalStateException, which ends
			// the worker and reaches the handler as ERROR; a number outside 0 to 65535 passes here
			// but is rejected when InetSocketAddress is built.
			port = Integer.parseInt(this.port);
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Unable to convert " + this.port
					+ " to an integer.");
		}
		if (this.host.isEmpty())
			throw new IllegalStateException("Missing host name");
		if (this.userName.isEmpty())
			throw new IllegalStateException("Missing username");
		if (this.pass.length == 0)
			throw new IllegalStateException("Missing password");
		return new ServerData(this.host, port, this.userName, new String(
				this.pass));
	}

	private DataHolder doLogin(ServerData data)
			throws IOException, ClassNotFoundException, KickedByServerException {
		// The output stream is created and flushed before the input stream: an ObjectOutputStream
		// writes its header when created, and the ObjectInputStream constructor blocks until the
		// peer's header arrives, so this order keeps both ends from waiting on each other.
		ObjectOutputStream out =
				new ObjectOutputStream(new BufferedOutputStream(
						connection.getOutputStream()));
		// Credentials go out as two serialized strings, the username first.
		out.writeObject(data.getUserName());
		out.writeObject(data.getPass());
		out.flush();
		ObjectInputStream in =
				new ObjectInputStream(new BufferedInputStream(
						this.connection.getInputStream()));
		// The filter must be set before the first read; a rejected class makes the read fail with
		// InvalidClassException, an IOException.
		in.setObjectInputFilter(ServerConnection::filter);
		// The first packet decides the login: anything but CorrectLoginPacket becomes
		// KickedByServerException, carrying the kick message when the server sent one.
		Packet p = Packet.read(in);
		if (!(p instanceof CorrectLoginPacket))
			throw new KickedByServerException(p instanceof KickPacket ? "Kicked by server: "
					+ ((KickPacket) p).getMessage()
					: "Bad packet id: " + p.getId());

		// Captured here, on the worker thread, so onStop interrupts the worker and not whichever
		// thread reports the stop.
		final Thread thisThread = Thread.currentThread();
		DataHolder holder = new DataHolder(out, in, new ErrorHandler() {

			@Override
			public void onError(Exception e) {
				// Errors reported through this handler call disconnect, and an IOException it
				// throws is dropped.
				try {
					disconnect();
				} catch (IOException e1) {
				}
			}

			@Override
			public void onStop() {
				// Closing the socket also makes a read that is blocked in the packet loop fail, so
				// the worker wakes and sees the interrupt.
				thisThread.interrupt();
				try {
					connection.close();
				} catch (IOException ex) {
				}
			}
		});
		return holder;
	}

	/** Besides strings (they pass no filter) a server sends log records: their level, what was thrown,
	 * its stack trace and the list (an Object array) of its suppressed throwables. */
	private static final List<Class<?>> LOG_RECORD_CLASSES = Arrays.asList(Object.class, LogRecord.class,
			Level.class, StackTraceElement.class, ArrayList.class, Collections.emptyList().getClass());

	private static ObjectInputFilter.Status filter(ObjectInputFilter.FilterInfo info) {
		Class<?> type = info.serialClass();
		while (type != null && type.isArray())
			type = type.getComponentType();
		// serialClass is null for checks on depth, reference count or stream size, so those pass;
		// for arrays the element type is checked instead, e.g. StackTraceElement[] is tested as
		// StackTraceElement and Object[] as Object.
		return type == null || Throwable.class.isAssignableFrom(type) || LOG_RECORD_CLASSES.contains(type)
				? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED;
	}

	@Override
	protected DisconnectReason doInBackground() throws Exception {
		// Stored first so disconnect and onStop can interrupt this thread.
		thisThread = Thread.currentThread();
		try {
			// invokeAndWait blocks until onConnect returns on the Swing thread, so the handler
			// runs onConnect before any of the messages published below.
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					handler.onConnect();
				}
			});
			publish(LogMessage.fromString("Parsing input"));
			ServerData connectionData = parseData();
			publish(LogMessage.fromString("Looking up DNS"));
			final InetSocketAddress serverAdress =
					new InetSocketAddress(connectionData.getHost(),
							connectionData.getPort());
			publish(LogMessage.fromString("Connecting to "
					+ serverAdress.toString()));
			// Gives up after 20000 ms, that is 20 seconds, with a SocketTimeoutException that ends
			// the worker as ERROR.
			connection.connect(serverAdress, 20000);
			publish(LogMessage.fromString("Logging in"));
			sendStreams = doLogin(connectionData);
			// The writer starts only after login, because doLogin writes the credentials directly
			// to the stream.
			sendStreams.getToServerStream().start();
			publish(LogMessage.fromString("Logged in"));
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					handler.onLogin();
				}
			});

			// Announces the client's protocol version; the server's own VersionPacket is handled
			// in the loop below.
			sendStreams.getToServerStream().sendData(new VersionPacket(Packet.VERSION));
			// Keep-alive: send a ping every 10 seconds, rescheduling itself
			// until sending fails.
			threadPool.schedule(new Runnable() {

				@Override
				public void run() {
					try {
						sendStreams.getToServerStream().sendData(
								new PingPacket(), -1);
						// Reschedules only after a successful send, so an exception from sendData
						// ends the chain.
						threadPool.schedule(this, 10L, TimeUnit.SECONDS);
					} catch (Exception e) {
					}
				}
			}, 10L, TimeUnit.SECONDS);
			Packet next;
			// Example: a first VersionPacket with 5 fires version from 0 to 5; a repeated 5 fires
			// nothing, because equal old and new values are not reported.
			int version = 0;
			try {
				while ((next = Packet.read(sendStreams.getIn())) != null) {
					if (next instanceof LogPacket)
						publish(LogMessage.fromLogRecord(Type.SERVER,
								((LogPacket) next).getRecord()));
					else if (next instanceof KickPacket)
						throw new KickedByServerException(
								"Disconnected by server: "
										+ ((KickPacket) next).getMessage());
					else if (next instanceof PlayerChancePacket) {
						PlayerChancePacket player = (PlayerChancePacket) next;
						// A null old value always fires the event, so every player packet reaches
						// the handler, with isMustAdd as the online flag.
						firePropertyChange("player", null, new PlayerChance(
								player.getPlayer(), player.isMustAdd()));
					} else if (next instanceof PluginChancePacket) {
						PluginChancePacket plugin = (PluginChancePacket) next;
						firePropertyChange("plugin", null, new PluginChance(
								plugin.getPlugin(), plugin.isMustAdd()));
					} else if (next instanceof PluginInformationPacket) {
						// Called directly on this worker thread, unlike the handler callbacks that
						// go through the Swing thread.
						handler.handleRequestPacket((PluginInformationPacket) next);
					} else if (next instanceof VersionPacket) {
						VersionPacket vPacket = (VersionPacket) next;
						// Arguments are evaluated left to right, so the old version is passed
						// before the assignment stores the new one.
						firePropertyChange("version", version,
								version = vPacket.getVersion());
					} else if (next instanceof ChatPacket) {
						ChatPacket chat = (ChatPacket) next;
						publish(new ChatMessage(chat.getMessage()));
					}
					// Checked after each packet; Thread.interrupted also clears the flag.
					if (Thread.interrupted())
						throw new InterruptedException();
				}
			} catch (EOFException e) {
				if (Thread.interrupted()) // disconnect() interrupted us: the server closed on our "bye"
					throw new InterruptedException();
				throw new KickedByServerException("Disconnected by server: EOF");
			} catch (IOException e) {
				// A read that fails after an interrupt, such as on a socket closed by onStop,
				// counts as a quit; any other IOException ends the worker as ERROR.
				if (Thread.interrupted())
					throw new InterruptedException();
				else
					throw e;
			}
		} catch (KickedByServerException e) {
			// The kick message goes to the log as a LogMessage.
			publish(LogMessage.fromString(e.getMessage()));
			return DisconnectReason.KICK;
		} catch (InterruptedException e) {
			// On a quit the server is sent "bye" before finally stops the writer.
			sendStreams.getToServerStream().sendData(new KickPacket("bye"), 10);
			return DisconnectReason.QUIT;
		} finally {
			if (sendStreams != null) // else its next ping fails and interrupts this pooled thread's next connection
				sendStreams.getToServerStream().stop();
			// The socket is closed however the worker ends.
			connection.close();
		}
		// Reached only when Packet.read returns null.
		return DisconnectReason.UNKNOWN;
	}

	@Override
	public void done() {
		// Stays UNKNOWN if get is interrupted.
		DisconnectReason dis = DisconnectReason.UNKNOWN;
		// Set before the handler is called, so isOnline is already false in onError and onLeave.
		disconnected = true;
		try {
			dis = get();
		} catch (InterruptedException ex) {
		} catch (ExecutionException ex) {
			// Any exception from doInBackground, such as a bad port or a failed connect, arrives
			// wrapped here and is reported before onLeave.
			dis = DisconnectReason.ERROR;
			handler.onError(ex.getCause());
		}
		handler.onLeave(dis);
	}
}
