/*
 * Captures what PluginInformationPacket.main() prints to System.out and checks that its first and
 * last lines both equal the expected packet description.
 */
package dranebex.mc.console.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PluginInformationPacketTest {

    @Test
    void mainWritesThePacketAndReadsItBack() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            PluginInformationPacket.main();
        } finally {
            System.setOut(out);
        }
        String expected = "PluginInformationPacket{requestId=1, commands=[ /ping ], description=does nothing,"
                + " website=http://example.com, authors=[ ExampleAuthor ], name=Example plugin, found=true}";
        String[] lines = printed.toString("UTF-8").split("\n");
        assertEquals(expected, lines[0]);
        // If only one line was printed, this checks that same line again.
        assertEquals(expected, lines[lines.length - 1]);
    }
}
