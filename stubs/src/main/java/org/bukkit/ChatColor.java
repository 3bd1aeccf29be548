// Stand-in for the Bukkit API (no registry here serves it), written for running DranebexMcConsole here.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private static final Pattern CODE = Pattern.compile("(?i)\u00A7[0-9A-FK-OR]");

    private ChatColor() {
    }

    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }
}
