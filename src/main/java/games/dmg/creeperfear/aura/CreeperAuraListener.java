/*
 * Lessens creeper explosion harm for players whose aura rank is unlocked. Player progress comes
 * through a lookup function from player UUID to optional progress. Blast damage to such a player
 * is cancelled at maximum rank and otherwise scaled by the rank's multiplier from AuraRules. A
 * creeper explosion within 25 blocks of any such player in the same world keeps its blocks intact
 * and drops nothing.
 */
package games.dmg.creeperfear.aura;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;
import games.dmg.creeperfear.progress.ProgressService;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public final class CreeperAuraListener implements Listener {
    /**
     * Squared so it can be compared with distanceSquared without a square root; 25 blocks becomes
     * 625.
     */
    private static final double BLOCK_PROTECTION_RADIUS_SQUARED = 25.0 * 25.0;

    private final Function<UUID, Optional<PlayerProgress>> progressLookup;
    private final AuraRules rules;

    public CreeperAuraListener(final ProgressService progressService, final AuraRules rules) {
        // Only cached progress is consulted, so a player with no cached entry is treated as having
        // no aura.
        this(progressService::cached, rules);
    }

    CreeperAuraListener(
            final Function<UUID, Optional<PlayerProgress>> progressLookup,
            final AuraRules rules) {
        this.progressLookup = progressLookup;
        this.rules = rules;
    }

    /**
     * LOWEST runs before other handlers, so they see the scaled damage or the cancellation.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCreeperDamage(final EntityDamageByEntityEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                || !(event.getDamager() instanceof Creeper)
                || !(event.getEntity() instanceof Player player)) {
            return;
        }

        final PlayerProgress progress = progressLookup.apply(player.getUniqueId()).orElse(null);
        // No progress or a locked rank leaves the damage untouched.
        if (progress == null || !progress.rank().isUnlocked()) {
            return;
        }

        final AuraRank rank = progress.rank();
        if (rank.isMaximum()) {
            event.setCancelled(true);
            return;
        }

        // With a multiplier of 0.5, for example, 10 damage becomes 5.
        event.setDamage(event.getDamage() * rules.damageMultiplier(rank));
    }

    // Creeper explosions near any player with an unlocked aura destroy no blocks and drop nothing.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCreeperExplode(final EntityExplodeEvent event) {
        if (!(event.getEntity() instanceof Creeper creeper)) {
            return;
        }

        // HIGHEST with ignoreCancelled runs after most handlers have changed the block list, and
        // skips explosions that are already cancelled.
        if (hasNearbyAuraPlayer(creeper)) {
            event.blockList().clear();
            event.setYield(0);
        }
    }

    private boolean hasNearbyAuraPlayer(final Creeper creeper) {
        final Location creeperLocation = creeper.getLocation();
        // Checks only players in the creeper's world and stops at the first match; a world with no
        // players gives false.
        for (final Player player : creeper.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(creeperLocation) > BLOCK_PROTECTION_RADIUS_SQUARED) {
                continue;
            }
            if (progressLookup.apply(player.getUniqueId())
                    .map(PlayerProgress::rank)
                    .filter(AuraRank::isUnlocked)
                    .isPresent()) {
                return true;
            }
        }
        return false;
    }
}
