/*
 * Packet with id 4 carrying a player name and a flag. write sends the id byte, the name in
 * modified UTF-8 and then the flag, the same order Packet.read case 4 reads them.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class PlayerChancePacket extends Packet implements ServerToClientPacket {

    private final String player;
    private final boolean mustAdd;

    public PlayerChancePacket(String player, boolean mustAdd) {
        super(4);
        this.player = player;
        this.mustAdd = mustAdd;
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(4);
        // writeUTF throws on a null name and rejects names whose encoding is longer than 65535
        // bytes.
        d.writeUTF(getPlayer());
        d.writeBoolean(isMustAdd());
    }

    public String getPlayer() {
        return player;
    }

    public boolean isMustAdd() {
        return mustAdd;
    }

}
