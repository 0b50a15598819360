// Stand-in for the Bukkit server API: an entity explodes; the blocks listed break, and yield of them drop.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public final class EntityExplodeEvent extends EntityEvent {
    private final List<Location> blocks;
    private float yield;

    public EntityExplodeEvent(Entity entity, List<Location> blocks, float yield) {
        super(entity);
        this.blocks = blocks;
        this.yield = yield;
    }

    public List<Location> blockList() {
        return blocks;
    }

    public float getYield() {
        return yield;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }
}
