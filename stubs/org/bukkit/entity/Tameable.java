// Stand-in for the Bukkit server API: an animal that can be tamed, such as a wolf, and its owner.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public final class Tameable extends Entity {
    private final boolean tamed;
    private final Entity owner;

    public Tameable(World world, Location location, boolean tamed, Entity owner) {
        super(UUID.randomUUID(), world, location);
        this.tamed = tamed;
        this.owner = owner;
    }

    public boolean isTamed() {
        return tamed;
    }

    public Entity getOwner() {
        return owner;
    }
}
