package dranebex.mc.console.client.connection.messages;

import java.util.regex.Pattern;

/**
 * A chat line, which may hold Minecraft colour codes (a section sign and 0-9 or a-f).
 */
public class ChatMessage implements Data {

    private static final char CODE = '\u00A7';
    private static final Pattern CODES = Pattern.compile(CODE + "[\\s\\S]?");
    private static final String COLOURS = "0123456789abcdef";
    private static final String[] HTML_COLOURS = {"#000000", "#0000AA", "#00AA00", "#00AAAA",
        "#AA0000", "#AA00AA", "#FFAA00", "#AAAAAA", "#555555", "#5555FF", "#55FF55", "#55FFFF",
        "#FF5555", "#FF55FF", "#FFFF55", "#FFFFFF"};

    private final String message;

    public ChatMessage(String message) {
        this.message = message;
    }

    /**
     * The line as HTML, white on the chat list's dark grey.
     */
    public String getHTML() {
        return toHTML(message, "#FFFFFF");
    }

    /**
     * The line without its colour codes.
     */
    public String getPlain() {
        return CODES.matcher(message).replaceAll("");
    }

    @Override
    public String toString() {
        return getPlain();
    }

    /**
     * Escapes the text for HTML and shows its colour codes as colours; other codes are dropped.
     *
     * @param colour the colour of the text before its first colour code
     */
    static String toHTML(String text, String colour) {
        StringBuilder html = new StringBuilder("<font color=\"" + colour + "\">");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == CODE) {
                int code = i + 1 < text.length() ? COLOURS.indexOf(Character.toLowerCase(text.charAt(++i))) : -1;
                if (code >= 0) {
                    html.append("</font><font color=\"").append(HTML_COLOURS[code]).append("\">");
                }
            } else if (c == '<') {
                html.append("&lt;");
            } else if (c == '>') {
                html.append("&gt;");
            } else if (c == '&') {
                html.append("&amp;");
            } else {
                html.append(c);
            }
        }
        return html.append("</font>").toString();
    }
}
