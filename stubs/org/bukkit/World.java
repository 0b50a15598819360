// Stand-in for the Bukkit server API: the one world, holding the players who are online.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public final class World {
    private final List<Player> players = new ArrayList<>();

    public List<Player> getPlayers() {
        return players;
    }
}
