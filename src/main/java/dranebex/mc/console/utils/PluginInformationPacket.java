/*
 * Packet with id 16 answering a numbered request about one plugin: its name, whether it was found
 * and, only when it was found, its authors, description, website and commands. write and
 * readPacket share one layout: requestId int, name, found flag, then the author count and names,
 * description, website, command count and names. Packet.read takes the id byte before it calls
 * readPacket. A packet for a plugin that was not found carries only the request number and the
 * name, and the short constructor fills the other fields with empty values. main sends a sample
 * packet through this layout twice.
 */
package dranebex.mc.console.utils;

import dranebex.mc.console.Statics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PluginInformationPacket extends Packet implements ServerToClientPacket,
        ClientToServerPacket {

    private static final long serialVersionUID = 1L;
    private final int requestId;
    private final String[] commands;
    private final String description;
    private String website;
    private final String[] authors;
    private final String name;
    protected final boolean found;

    public int getRequestId() {
        return requestId;
    }

    public String[] getCommands() {
        // Returns the stored array itself, not a copy.
        return commands;
    }

    public String getCommands(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..length-1.
        return commands[index];
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public String[] getAuthors() {
        return authors;
    }

    public String getAuthors(int index) {
        return authors[index];
    }

    public String getName() {
        return name;
    }

    public boolean isFound() {
        return found;
    }

    /**
     * Stores both arrays as given. When found is true, write needs authors and commands to be
     * non-null and every entry to be non-null, because it reads .length and passes each entry to
     * writeUTF.
     */
    public PluginInformationPacket(int requestId, String name, String description,
            String[] authors, String website, String[] commands, boolean found) {
        super(16);
        this.requestId = requestId;
        this.commands = commands;
        this.description = description;
        this.website = website;
        this.authors = authors;
        this.name = name;
        this.found = found;
    }

    public PluginInformationPacket(int requestId, String name) {
        // Form for a plugin that was not found: empty strings and Statics.EMPTY_STRING_ARRAY take
        // the place of the details, so its getters return those values instead of null.
        this(requestId, name, "", Statics.EMPTY_STRING_ARRAY, "",
                Statics.EMPTY_STRING_ARRAY, false);
    }

    /**
     * Expects the id byte to be consumed already and reads the fields in exactly the order write
     * sends them. When found is false it stops right after the flag.
     */
    public static PluginInformationPacket readPacket(ObjectInputStream in)
            throws IOException {
        int requestId = in.readInt();
        String name = in.readUTF();
        boolean found = in.readBoolean();
        if (found) {
            // A count of 0 gives an empty array and the loop never runs; a negative count makes
            // the array creation throw NegativeArraySizeException.
            String[] authors = new String[in.readInt()];
            for (int i = 0; i < authors.length; i++) {
                authors[i] = in.readUTF();
            }
            String description = in.readUTF();
            String website = in.readUTF();
            String[] commands = new String[in.readInt()];
            for (int i = 0; i < commands.length; i++) {
                commands[i] = in.readUTF();
            }
            return new PluginInformationPacket(requestId, name, description, authors,
                    website, commands, found);
        }
        return new PluginInformationPacket(requestId, name);
    }

    @Override
    public void write(ObjectOutputStream d) throws IOException {
        d.writeByte(16);
        d.writeInt(requestId);
        d.writeUTF(name);
        // The flag decides whether anything more follows, and readPacket reads the same flag to
        // decide whether to read on.
        d.writeBoolean(found);
        if (found) {
            // Each count goes before its entries so readPacket can size its array: one author goes
            // out as int 1 followed by that name.
            d.writeInt(authors.length);
            for (String author : authors) {
                d.writeUTF(author);
            }
            d.writeUTF(description);
            d.writeUTF(website);
            d.writeInt(commands.length);
            for (String command : commands) {
                d.writeUTF(command);
            }
        }
    }

    @Override
    public String toString() {
        return "PluginInformationPacket{"
                + "requestId=" + requestId
                + ", commands=" + formatArray(commands)
                + ", description=" + description
                + ", website=" + website
                + ", authors=" + formatArray(authors)
                + ", name=" + name
                + ", found=" + found
                + '}';
    }

    /**
     * Adds a comma after each entry and then overwrites the last character with a space. For
     * {"x","y"}, "[ x,y," becomes "[ x,y ]". For an empty array the space after "[" is replaced by
     * a space, which gives "[ ]".
     */
    private static String formatArray(String[] array) {
        StringBuilder str = new StringBuilder();
        str.append("[ ");
        for (String string : array) {
            str.append(string)
                    .append(",");
        }
        str.setCharAt(str.length() - 1, ' ');
        str.append("]");
        return str.toString();
    }

    /**
     * Writes a found packet, reads it back, then writes and reads that copy again, printing the
     * packet text and the raw stream after each step.
     */
    public static void main(String... arg) throws IOException {
        PluginInformationPacket packet = new PluginInformationPacket(1, "Example plugin",
                "does nothing", new String[]{
                    "ExampleAuthor"
                }, "http://example.com", new String[]{
                    "/ping"
                }, true);
        System.out.println(packet.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = new ObjectOutputStream(out);
        packet.write(objectOut);
        // Flush and close before toByteArray so that all buffered block data is in the byte array.
        objectOut.flush();
        objectOut.close();
        // Decodes the raw bytes with the platform charset, so the stream header and binary fields
        // print as unreadable characters.
        System.out.println(out.toString());
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(out
                .toByteArray()));
        // Takes the id byte by hand, the step Packet.read normally does before calling readPacket.
        in.readUnsignedByte();
        packet = readPacket(in);
        System.out.println(packet.toString());
        out = new ByteArrayOutputStream();
        objectOut = new ObjectOutputStream(out);
        packet.write(objectOut);
        objectOut.flush();
        objectOut.close();
        System.out.println(out.toString());
        in = new ObjectInputStream(new ByteArrayInputStream(out
                .toByteArray()));
        in.readUnsignedByte();
        packet = readPacket(in);
        System.out.println(packet.toString());
    }
}
