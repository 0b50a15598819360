/*
 * Awards creeper kill progress when a creeper dies and a player can be held responsible. A bounded
 * record of recent deaths lets each creeper UUID count once. The player's rank before the kill
 * comes from the progress cache, and the kill is recorded asynchronously. On success, KillFeedback
 * gets the old rank and the new progress; on failure, the error is logged and no feedback is
 * shown.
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
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public final class CreeperDeathListener implements Listener {
    private static final int RECENT_DEATH_LIMIT = 4096;

    private final BiFunction<UUID, String, CompletableFuture<PlayerProgress>> killRecorder;
    private final Function<UUID, AuraRank> rankLookup;
    private final KillFeedback feedback;
    private final Logger logger;
    /**
     * An access-ordered LinkedHashMap that drops its least recently used entry once it holds more
     * than 4096. Memory stays bounded, and a repeat death event for the same creeper counts only
     * while its entry remains.
     */
    private final Map<UUID, Boolean> recentDeaths = new LinkedHashMap<>(128, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, Boolean> eldest) {
            return size() > RECENT_DEATH_LIMIT;
        }
    };

    public CreeperDeathListener(ProgressService progressService, KillFeedback feedback, Logger logger) {
        this(
                progressService::recordCreeperKill,
                playerId -> progressService.cached(playerId).map(PlayerProgress::rank).orElse(AuraRank.LOCKED),
                feedback,
                logger
        );
    }

    CreeperDeathListener(
            BiFunction<UUID, String, CompletableFuture<PlayerProgress>> killRecorder,
            Logger logger
    ) {
        // Supplies a rank lookup that always answers LOCKED and feedback that does nothing, for
        // callers that only need recording.
        this(killRecorder, playerId -> AuraRank.LOCKED, (player, rank, progress) -> {
        }, logger);
    }

    CreeperDeathListener(
            BiFunction<UUID, String, CompletableFuture<PlayerProgress>> killRecorder,
            Function<UUID, AuraRank> rankLookup,
            KillFeedback feedback,
            Logger logger
    ) {
        this.killRecorder = killRecorder;
        this.rankLookup = rankLookup;
        this.feedback = feedback;
        this.logger = logger;
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Creeper creeper)) {
            return;
        }
        Player player = CreeperKillAttributor.findPlayer(creeper).orElse(null);
        if (player == null || !markNewDeath(creeper.getUniqueId())) {
            return;
        }

        UUID playerId = player.getUniqueId();
        String playerName = player.getName();
        // Read before recording so the feedback can compare it with the rank in the recorded
        // progress.
        AuraRank previousRank = rankLookup.apply(playerId);
        killRecorder.apply(playerId, playerName).whenComplete((progress, failure) -> {
            if (failure != null) {
                logger.log(
                        Level.SEVERE,
                        "Could not persist creeper progress for " + playerName + " (" + playerId + ")",
                        failure
                );
                return;
            }
            feedback.show(player, previousRank, progress);
        });
    }

    /**
     * Synchronized because LinkedHashMap is not thread-safe and access order changes it even on
     * lookups.
     */
    private synchronized boolean markNewDeath(UUID creeperId) {
        return recentDeaths.putIfAbsent(creeperId, Boolean.TRUE) == null;
    }
}
