/*
 * Checks ProgressMutations on Steve at II with 7 kills: negative results, any count at VI and int
 * overflow each throw IllegalArgumentException, while subtracting exactly 7 gives 0 at the same
 * rank.
 */
package games.dmg.creeperfear.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ProgressMutationsTest {
    private final ProgressMutations mutations = new ProgressMutations();
    private final PlayerProgress steve = new PlayerProgress(UUID.randomUUID(), "Steve", AuraRank.II, 7);

    @Test
    void rejectsNegativeProgressProgressAtVIAndOverflow() {
        assertThrows(IllegalArgumentException.class, () -> mutations.set(steve, -1));
        assertThrows(IllegalArgumentException.class, () -> mutations.add(steve, -8));
        // 7 + Integer.MAX_VALUE would wrap past the int range, so it must throw.
        assertThrows(IllegalArgumentException.class, () -> mutations.add(steve, Integer.MAX_VALUE));
        // Ranks Steve to VI first, where even 1 kill is refused.
        assertThrows(IllegalArgumentException.class, () -> mutations.set(mutations.rank(steve, AuraRank.VI), 1));
        assertEquals(new PlayerProgress(steve.playerId(), "Steve", AuraRank.II, 0), mutations.add(steve, -7));
    }
}
