/*
 * Registers an accepted connection when run, by passing the user name and stream writer to the
 * plugin's onConnection and returning the ConnectionData it builds.
 */
package dranebex.mc.console.server;

import dranebex.mc.console.utils.StreamWriter;

import java.util.concurrent.Callable;

class ConnectionAcceptTask implements Callable<ConnectionData> {

    private final String userName;
    private final StreamWriter toCon;
    DranebexMcConsole plugin;

    public ConnectionAcceptTask(String userName, StreamWriter toCon, DranebexMcConsole plugin) {
        this.plugin = plugin;
        this.userName = userName;
        this.toCon = toCon;
    }

    @Override
    public ConnectionData call() throws Exception {
        return plugin.onConnection(userName, toCon);
    }
}
