// Stand-in for the Bukkit API of a Minecraft server, which no registry here serves: only the
// members that WaypointNavigation and the stand-in console call.
package org.bukkit;

/** Colour codes are the section sign followed by one character. */
public enum ChatColor {
    GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'), GOLD('6'), GRAY('7');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "" + COLOR_CHAR + code; }

    /** Turns altChar followed by a colour or format character into a colour code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altChar)) + "([0-9a-fk-orA-FK-OR])", COLOR_CHAR + "$1");
    }

    public static String stripColor(String text) { return text.replaceAll(COLOR_CHAR + "[0-9a-fk-orA-FK-OR]", ""); }
}
