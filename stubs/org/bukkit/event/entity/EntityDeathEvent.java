// Stand-in for the Bukkit server API: an entity died.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public final class EntityDeathEvent extends EntityEvent {
    public EntityDeathEvent(Entity entity) {
        super(entity);
    }
}
