// Stand-in for the Bukkit API's chat colours: each turns into its colour code in a message.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), RED('c'), GREEN('a'), YELLOW('e'), GOLD('6'), WHITE('f'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        // Drops § and any following character; Bukkit drops only valid codes.
        return text == null ? null : text.replaceAll("\u00a7.", "");
    }
}
