package games.dmg.creeperfear.progress;

import java.util.Objects;
import java.util.UUID;

/**
 * The complete durable progress snapshot for one player.
 *
 * <p>{@code tierKills} always describes progress inside the current rank. {@code rank} remains
 * {@link AuraRank#LOCKED} until the first Creeper kill and caps at {@link AuraRank#VI}.</p>
 */
public record PlayerProgress(UUID playerId, String lastKnownName, AuraRank rank, int tierKills) {
    public PlayerProgress {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(lastKnownName, "lastKnownName");
        Objects.requireNonNull(rank, "rank");
        if (lastKnownName.isBlank()) {
            throw new IllegalArgumentException("lastKnownName must not be blank");
        }
        if (tierKills < 0) {
            throw new IllegalArgumentException("tierKills must not be negative");
        }
        if (rank.isMaximum() && tierKills != 0) {
            throw new IllegalArgumentException("rank VI cannot retain tier progress");
        }
    }
}
