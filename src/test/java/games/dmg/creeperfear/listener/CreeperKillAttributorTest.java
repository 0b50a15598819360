/*
 * Checks how CreeperKillAttributor.findPlayer credits a creeper's death: to its recorded killer,
 * or to the damager of its last damage when that is a player, a projectile shot by a player, or a
 * tamed animal owned by one.
 */
package games.dmg.creeperfear.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;

class CreeperKillAttributorTest {
    private final World world = new World();
    private final Location here = new Location(0, 0, 0);
    private final Player steve = new Player(world, "Steve", here);

    /**
     * Only the last damage cause is set, with no killer, so the damager alone decides.
     */
    private Optional<Player> killedBy(Entity damager) {
        final Creeper creeper = new Creeper(world, here);
        creeper.setLastDamageCause(new EntityDamageByEntityEvent(damager, creeper, DamageCause.ENTITY_ATTACK, 5));
        return CreeperKillAttributor.findPlayer(creeper);
    }

    @Test
    void findsTheKillerTheShooterOrTheTamedPetsOwner() {
        final Creeper creeper = new Creeper(world, here);
        assertEquals(Optional.empty(), CreeperKillAttributor.findPlayer(creeper));
        creeper.setKiller(steve);
        assertEquals(Optional.of(steve), CreeperKillAttributor.findPlayer(creeper));
        assertEquals(Optional.of(steve), killedBy(steve));
        assertEquals(Optional.of(steve), killedBy(new Projectile(steve)));
        assertEquals(Optional.of(steve), killedBy(new Tameable(world, here, true, steve)));
        // An animal that is not tamed earns its owner nothing, though the owner is set.
        assertEquals(Optional.empty(), killedBy(new Tameable(world, here, false, steve)));
        // A projectile shot by a creeper credits no one.
        assertEquals(Optional.empty(), killedBy(new Projectile(new Creeper(world, here))));
    }
}
