/*
 * Checks AuraRules with its defaults and with replacements: a rank advances when the kills reach
 * the requirement, with the count reset to 0, VI does not advance, and a rejected replacement
 * keeps the rules already in place.
 */
package games.dmg.creeperfear.aura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class AuraRulesTest {
    private final UUID id = UUID.randomUUID();

    @Test
    void ranksUpAtTheRequirementAndVIStays() {
        final AuraRules rules = AuraRules.defaults();
        assertEquals(new PlayerProgress(id, "Steve", AuraRank.LOCKED, 24),
                rules.advanceIfEarned(new PlayerProgress(id, "Steve", AuraRank.LOCKED, 24)));
        assertEquals(new PlayerProgress(id, "Steve", AuraRank.I, 0),
                rules.advanceIfEarned(new PlayerProgress(id, "Steve", AuraRank.LOCKED, 25)));
        assertEquals(new PlayerProgress(id, "Steve", AuraRank.VI, 0),
                rules.advanceIfEarned(new PlayerProgress(id, "Steve", AuraRank.VI, 0)));
    }

    @Test
    void anUpdateReplacesTheRulesAndAnInvalidOneLeavesThem() {
        final AuraRules rules = AuraRules.defaults();
        final Map<AuraRank, Integer> requirements = new EnumMap<>(AuraRank.class);
        final Map<AuraRank, Double> multipliers = new EnumMap<>(AuraRank.class);
        for (final AuraRank rank : AuraRank.values()) {
            requirements.put(rank, 5);
            multipliers.put(rank, 2.0);
        }
        rules.replaceWith(new AuraRules(requirements, multipliers));
        // A zero requirement must be refused, whether by building the rules or by replaceWith.
        requirements.put(AuraRank.I, 0);
        assertThrows(IllegalArgumentException.class, () -> rules.replaceWith(new AuraRules(requirements, multipliers)));
        // Both values still come from the first replacement: 5 and 2.0.
        assertEquals(5, rules.requirementForCurrentRank(AuraRank.I));
        assertEquals(2.0, rules.damageMultiplier(AuraRank.V));
    }
}
