/*
 * Shared constants: an empty string array, and patterns that match the literal placeholders {0}
 * and {1}.
 */
package dranebex.mc.console;

import java.util.regex.Pattern;

public interface Statics {
    static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final Pattern CHAT_USER_NAME_PATTERN = Pattern.compile("\\{0\\}");
    public static final Pattern CHAT_MESSAGE_PATTERN = Pattern.compile("\\{1\\}");

}
