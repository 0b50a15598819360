/*
 * Feeds the death and blast listeners repeated events and checks, through a recording award
 * function, that each creeper death counts once and each creeper blast counts once per player. The
 * recorder keeps only the names it gets and returns a future that is never completed, so these
 * checks rest on the calls made, not on any result.
 */
package games.dmg.creeperfear.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.junit.jupiter.api.Test;

/** A creeper's death, and its blast on each player, count once however often the event comes. */
class OnceOnlyAwardTest {
    private final World world = new World();
    private final Location here = new Location(0, 0, 0);
    private final Player steve = new Player(world, "Steve", here);
    private final Player alex = new Player(world, "Alex", here);
    private final List<String> awarded = new ArrayList<>();
    private final BiFunction<UUID, String, CompletableFuture<PlayerProgress>> recorder = (id, name) -> {
        awarded.add(name);
        return new CompletableFuture<>();
    };

    @Test
    void aCreeperDeathCountsOnce() {
        final CreeperDeathListener listener = new CreeperDeathListener(recorder, Logger.getAnonymousLogger());
        final Creeper creeper = new Creeper(world, here);
        creeper.setKiller(steve);
        listener.onEntityDeath(new EntityDeathEvent(creeper));
        // A second death event for the same creeper adds nothing.
        listener.onEntityDeath(new EntityDeathEvent(creeper));
        // A creeper with no killer credits no one.
        listener.onEntityDeath(new EntityDeathEvent(new Creeper(world, here)));
        assertEquals(List.of("Steve"), awarded);
    }

    @Test
    void aCreeperBlastCountsOncePerPlayer() {
        final CreeperExplosionProgressListener listener = new CreeperExplosionProgressListener(
                recorder, id -> AuraRank.LOCKED, (player, rank, progress) -> { }, Logger.getAnonymousLogger());
        final Creeper creeper = new Creeper(world, here);
        // One creeper hits Steve twice and Alex once, giving two awards.
        for (final Player player : List.of(steve, steve, alex)) {
            listener.onCreeperExplosionDamage(
                    new EntityDamageByEntityEvent(creeper, player, DamageCause.ENTITY_EXPLOSION, 4));
        }
        // An ENTITY_ATTACK hit from the same creeper adds no third award.
        listener.onCreeperExplosionDamage(new EntityDamageByEntityEvent(creeper, steve, DamageCause.ENTITY_ATTACK, 4));
        assertEquals(List.of("Steve", "Alex"), awarded);
    }
}
