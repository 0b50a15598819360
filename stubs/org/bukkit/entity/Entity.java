// Stand-in for the Bukkit server API: something in the world, with an id, a place and its last damage.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

public class Entity {
    private final UUID uniqueId;
    private final World world;
    private final Location location;
    private EntityDamageEvent lastDamageCause;

    public Entity(UUID uniqueId, World world, Location location) {
        this.uniqueId = uniqueId;
        this.world = world;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent cause) {
        lastDamageCause = cause;
    }
}
