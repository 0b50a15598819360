/*
 * Awards creeper progress to each player hurt by a creeper's explosion, through the same
 * recordCreeperKill call the death listener uses. A bounded record of creeper and player pairs
 * makes sure each pair is awarded once. The previous rank comes from the progress cache. The
 * asynchronous result is either logged on failure or passed to KillFeedback with that rank.
 */
package games.dmg.creeperfear.listener;

import games.dmg.creeperfear.feedback.KillFeedback;
import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;
import games.dmg.creeperfear.progress.ProgressService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public final class CreeperExplosionProgressListener implements Listener {
    private static final int RECENT_AWARD_LIMIT = 4096;

    private final BiFunction<UUID, String, CompletableFuture<PlayerProgress>> recorder;
    private final Function<UUID, AuraRank> rankLookup;
    private final KillFeedback feedback;
    private final Logger logger;
    /**
     * Keyed by the pair, so one explosion that hits three players awards each of them once, while
     * later damage events for the same pair are ignored until the entry is evicted past 4096.
     */
    private final Map<ExplosionAward, Boolean> recentAwards = new LinkedHashMap<>(128, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<ExplosionAward, Boolean> eldest) {
            return size() > RECENT_AWARD_LIMIT;
        }
    };

    public CreeperExplosionProgressListener(ProgressService progressService, KillFeedback feedback, Logger logger) {
        this(
                progressService::recordCreeperKill,
                playerId -> progressService.cached(playerId).map(PlayerProgress::rank).orElse(AuraRank.LOCKED),
                feedback,
                logger
        );
    }

    CreeperExplosionProgressListener(
            BiFunction<UUID, String, CompletableFuture<PlayerProgress>> recorder,
            Function<UUID, AuraRank> rankLookup,
            KillFeedback feedback,
            Logger logger
    ) {
        this.recorder = recorder;
        this.rankLookup = rankLookup;
        this.feedback = feedback;
        this.logger = logger;
    }

    /**
     * Runs before other priorities and never checks cancellation, so the award stands even if a
     * later listener cancels the damage.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCreeperExplosionDamage(EntityDamageByEntityEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                || !(event.getDamager() instanceof Creeper creeper)
                || !(event.getEntity() instanceof Player player)) {
            return;
        }

        UUID playerId = player.getUniqueId();
        if (!markNew(creeper.getUniqueId(), playerId)) {
            return;
        }

        // Looked up before recording so the feedback can compare the old rank with the recorded
        // result.
        AuraRank previousRank = rankLookup.apply(playerId);
        recorder.apply(playerId, player.getName()).whenComplete((progress, failure) -> {
            if (failure != null) {
                logger.log(Level.SEVERE, "Could not persist creeper explosion progress for " + playerId, failure);
                return;
            }
            feedback.show(player, previousRank, progress);
        });
    }

    /**
     * Synchronized because LinkedHashMap is not thread-safe and access order changes it on every
     * access.
     */
    private synchronized boolean markNew(UUID creeperId, UUID playerId) {
        return recentAwards.putIfAbsent(new ExplosionAward(creeperId, playerId), Boolean.TRUE) == null;
    }

    /**
     * Record equality over both UUIDs lets the pair work as a map key.
     */
    private record ExplosionAward(UUID creeperId, UUID playerId) {
    }
}
