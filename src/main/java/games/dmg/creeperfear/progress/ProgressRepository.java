package games.dmg.creeperfear.progress;

import java.util.Optional;
import java.util.UUID;

public interface ProgressRepository extends AutoCloseable {
    /**
     * Atomically increments the player's current-tier kill count, keeping tier progress at zero
     * at rank VI.
     */
    PlayerProgress recordCreeperKill(UUID playerId, String playerName);

    Optional<PlayerProgress> find(UUID playerId);
    Optional<PlayerProgress> findByName(String playerName);
    PlayerProgress save(PlayerProgress progress);
    @Override
    void close();
}
