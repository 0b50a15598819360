// Stand-in for the Bukkit server API: the order handlers run in, LOWEST first.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    NORMAL,
    HIGHEST
}
