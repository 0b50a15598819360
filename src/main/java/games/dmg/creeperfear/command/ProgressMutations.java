/*
 * Builds new PlayerProgress values for the admin set, add and rank edits. Results outside the
 * allowed range throw IllegalArgumentException. add reuses set's checks, and nothing here promotes
 * a player even when the kills exceed the threshold.
 */
package games.dmg.creeperfear.command;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

public final class ProgressMutations {
    public PlayerProgress set(final PlayerProgress current, final int tierKills) {
        if (tierKills < 0) {
            throw new IllegalArgumentException("Progress cannot be negative.");
        }
        if (current.rank().isMaximum() && tierKills != 0) {
            throw new IllegalArgumentException("Rank VI cannot retain progress.");
        }
        return new PlayerProgress(current.playerId(), current.lastKnownName(), current.rank(), tierKills);
    }

    public PlayerProgress add(final PlayerProgress current, final int adjustment) {
        // Summed as a long so a large count cannot wrap. For example, Integer.MAX_VALUE plus 1 is
        // rejected instead of becoming negative.
        final long result = (long) current.tierKills() + adjustment;
        if (result < 0 || result > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("The resulting progress is outside the allowed range.");
        }
        return set(current, (int) result);
    }

    public PlayerProgress rank(final PlayerProgress current, final AuraRank rank) {
        // Any rank may be assigned, including LOCKED or VI. Tier kills always reset to 0, which
        // also satisfies set's rule that VI holds no progress.
        return new PlayerProgress(current.playerId(), current.lastKnownName(), rank, 0);
    }
}
