// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/** Sync tasks run on the one server main thread; async tasks each on a thread of their own. */
public class BukkitScheduler {

    private static final long MILLIS_PER_TICK = 50;

    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    private final AtomicInteger taskIds = new AtomicInteger();

    public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task) {
        int id = taskIds.incrementAndGet();
        Thread thread = new Thread(task, "Async task " + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delayTicks) {
        mainThread.schedule(task, delayTicks * MILLIS_PER_TICK, TimeUnit.MILLISECONDS);
        return taskIds.incrementAndGet();
    }

    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        return mainThread.submit(task);
    }
}
