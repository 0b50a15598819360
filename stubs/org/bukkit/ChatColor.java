// Stand-in for the Bukkit server API: chat colours, written as Minecraft's section-sign codes.
package org.bukkit;

public enum ChatColor {
    GREEN('a'),
    RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
