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

    private final Socket enter;
    
    private static final BukkitScheduler bukkitSchedular = Bukkit.getScheduler();

    public SocketReader(Socket enter) {
        this.enter = enter;
    }

    @Override
    public void run() {
        ObjectInputStream input = null;
        boolean addedToList = false;
        String user = null;
        try {
            DranebexMcConsole.logInfo("Connection from: "
                    + enter.getRemoteSocketAddress().toString());
            ObjectOutputStream out = new ObjectOutputStream(
                    new BufferedOutputStream(enter.getOutputStream()));
            StreamWriter toCon = new StreamWriter(new ErrorHandler() {

                @Override
                public void onError(Exception e) {
                    DranebexMcConsole.logError(e);
                }

                @Override
                public void onStop() {
                    try {
                        enter.close();
                    } catch (IOException e1) {
                        DranebexMcConsole.logError(e1);
                    }
                }
            }, out);
            out.flush();
            input = new ObjectInputStream(new BufferedInputStream(enter
                    .getInputStream()));
            // a client sends strings only (they pass no filter): refuse every class
            input.setObjectInputFilter(info -> info.serialClass() == null
                    ? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED);
            toCon.start();
            user = (String) input.readObject();
            String pass = (String) input.readObject();
            boolean isLoggedIn = DranebexMcConsole.pluginInstance.login(user, pass);
            DranebexMcConsole.logInfo(enter.getRemoteSocketAddress().toString()
                    + " is trying to log in as "
                    + user
                    + (isLoggedIn ? " and succeed." : ", but he failed."));
            if (isLoggedIn) {
                UserData user2 = DranebexMcConsole.pluginInstance.userList
                        .get(user);
                String chat = Statics.CHAT_PATTERN_1
                        .matcher(user2.getChatTag()).replaceAll(Matcher.quoteReplacement(user));
                // confirm the login before the user is online, so no log record comes first
                toCon.sendData(new CorrectLoginPacket());
                ConnectionData userData = bukkitSchedular.callSyncMethod(
                        DranebexMcConsole.pluginInstance,
                        new ConnectionAcceptTask(user, toCon,
                                DranebexMcConsole.pluginInstance)).get();
                if (userData != null) {
                    addedToList = true;
                	if(PacketReadLoop(input, toCon, user, chat, userData)) return;
                } else {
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
        } catch (ClassNotFoundException e1) {
            DranebexMcConsole.logError(e1);
        } catch (EOFException e) {
            // Ignore
        } catch (IOException e2) {
            DranebexMcConsole.logError(e2);
        } finally {
            if (enter.isClosed()) {
                return;
            }
            try {
                enter.close();
            } catch (IOException e) {
                DranebexMcConsole.logError(e);
            }
            if (addedToList) {
                try {
                    bukkitSchedular.callSyncMethod(
                            DranebexMcConsole.pluginInstance,
                            new PlayerRemoveTask(user,
                                    DranebexMcConsole.pluginInstance)).get();
                } catch (InterruptedException e) {
                    return;
                } catch (ExecutionException e1) {
                    DranebexMcConsole.logError(e1);
                }
            }
        }
    }

	private boolean PacketReadLoop(ObjectInputStream input, StreamWriter toCon,
			String user, String chat, ConnectionData userData)
			throws NullPointerException, ClassNotFoundException, IOException {
		Packet readed;
		while ((readed = Packet.read(input)) != null) {
			if (readed instanceof KickPacket) {
				return true;
			} else if (readed instanceof PingPacket) {
			    toCon.sendData(readed);
			} else if (readed instanceof VersionPacket) {
			    bukkitSchedular.callSyncMethod(
			        DranebexMcConsole.pluginInstance,
			        new DranebexMcConsole.SendVersionStuff(user, ((VersionPacket) readed).getVersion()));
			} else if (readed instanceof ChatPacket) {
			    bukkitSchedular
			            .callSyncMethod(
			                DranebexMcConsole.pluginInstance,
			                new ChatHandlerTask(((ChatPacket) readed).getMessage(),
			                    user, chat, userData));
			} else if (readed instanceof PluginChancePacket && userData.isOp()) {
			    PluginChancePacket chance = ((PluginChancePacket) readed);
			    bukkitSchedular.callSyncMethod(DranebexMcConsole.pluginInstance,
			        new PluginChanceTask(chance.getPlugin(), chance.isMustAdd()));
			} else if(readed instanceof PluginInformationPacket) {
			    PluginInformationPacket info = (PluginInformationPacket)readed;
			    bukkitSchedular.callSyncMethod(DranebexMcConsole.pluginInstance, new PluginInformationTask(info.getName(), toCon, info.getRequestId()));
			} else if (!(readed instanceof ClientToServerPacket)) {
			    userData.disconnect("Packet error, exepted 'ClientToServerPacket(or subclasses of it)', got "
			        + readed.getClass().getName());
			    return true;
			}
        }
	    return false;
    }
    
}
