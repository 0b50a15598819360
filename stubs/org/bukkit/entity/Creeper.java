// Stand-in for the Bukkit server API: a creeper, and the player who killed it, if one did.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public final class Creeper extends Entity {
    private Player killer;

    public Creeper(World world, Location location) {
        super(UUID.randomUUID(), world, location);
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
