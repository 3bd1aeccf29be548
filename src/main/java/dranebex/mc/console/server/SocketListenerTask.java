package dranebex.mc.console.server;

import java.net.ServerSocket;
import java.net.Socket;

import org.bukkit.scheduler.BukkitScheduler;

class SocketListenerTask implements Runnable {

    private final ServerSocket listen;

    private final BukkitScheduler sd;

    public SocketListenerTask(ServerSocket listen, BukkitScheduler sd) {
        this.listen = listen;
        this.sd = sd;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket enter = listen.accept();
                try {
                    enter.setSoTimeout(60 * 1000);
                    sd.scheduleAsyncDelayedTask(DranebexMcConsole.pluginInstance,
                            new SocketReader(enter));
                } catch (Exception e) {
                    DranebexMcConsole.logError(e);
                }
            }
        } catch (Exception e) {
            DranebexMcConsole.logError(e);
        }
    }

}
