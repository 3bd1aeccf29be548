/*
 * Checks through a pipe that a StreamWriter started after queueing sends a priority-1 kick packet
 * before ten earlier chat packets, and that the chat packets keep their order.
 */
package dranebex.mc.console.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.jupiter.api.Test;

class StreamWriterTest {

    @Test
    void packetsOfOnePriorityLeaveInTheOrderTheyCame() throws Exception {
        PipedInputStream pipe = new PipedInputStream();
        ObjectOutputStream out = new ObjectOutputStream(new PipedOutputStream(pipe));
        // Flushing sends the object stream header into the pipe now, so the ObjectInputStream
        // built later can read it without blocking.
        out.flush();
        // Both callbacks are empty, so this test ignores any error or stop the writer reports.
        StreamWriter writer = new StreamWriter(new ErrorHandler() {
            @Override
            public void onError(Exception ex) {
            }

            @Override
            public void onStop() {
            }
        }, out);
        for (int i = 0; i < 10; i++) {
            writer.sendData(new ChatPacket("line " + i));
        }
        writer.sendData(new KickPacket("first"), 1);
        writer.start();
        ObjectInputStream in = new ObjectInputStream(pipe);
        assertEquals("first", ((KickPacket) Packet.read(in)).getMessage());
        for (int i = 0; i < 10; i++) {
            assertEquals("line " + i, ((ChatPacket) Packet.read(in)).getMessage());
        }
        writer.stop();
    }
}
