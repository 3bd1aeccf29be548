/*
 * Callable that removes the named user through the plugin's removeUser. SocketReader runs it on
 * the main server thread via callSyncMethod and waits for it; the result is always null.
 */
package dranebex.mc.console.server;

import java.util.concurrent.Callable;

class PlayerRemoveTask implements Callable<Object> {

    private final String userName;

    DranebexMcConsole plugin;

    public PlayerRemoveTask(String userName, DranebexMcConsole plugin) {
        this.plugin = plugin;
        this.userName = userName;
    }

    @Override
    public Object call() throws Exception {
        plugin.removeUser(userName, "");
        return null;
    }

}
