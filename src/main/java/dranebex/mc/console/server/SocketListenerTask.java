/*
 * Accepts console clients in an endless loop, each on the server thread running this task. Every
 * accepted socket gets a read timeout and is handed to a new asynchronous SocketReader task. An
 * error while setting up one socket is logged and the loop goes on. An error from accept itself
 * ends the loop and the listener.
 */
package dranebex.mc.console.server;

import java.net.ServerSocket;
import java.net.Socket;

import org.bukkit.scheduler.BukkitScheduler;

class SocketListenerTask implements Runnable {

    private final ServerSocket listen;

    private final BukkitScheduler scheduler;

    public SocketListenerTask(ServerSocket listen, BukkitScheduler scheduler) {
        this.listen = listen;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = listen.accept();
                try {
                    // 60 * 1000 = 60000 ms; a read that waits longer than that throws a
                    // SocketTimeoutException inside SocketReader.
                    socket.setSoTimeout(60 * 1000);
                    scheduler.scheduleAsyncDelayedTask(DranebexMcConsole.pluginInstance,
                            new SocketReader(socket));
                } catch (Exception e) {
                    DranebexMcConsole.logError(e);
                }
            }
        } catch (Exception e) {
            DranebexMcConsole.logError(e);
        }
    }

}
