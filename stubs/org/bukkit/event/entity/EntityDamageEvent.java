// Stand-in for the Bukkit server API: an entity takes damage, by a cause.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    /**
     * Only three causes here; Bukkit's DamageCause has many more.
     */
    public enum DamageCause {
        ENTITY_ATTACK,
        PROJECTILE,
        ENTITY_EXPLOSION
    }
}
