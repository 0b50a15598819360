/*
 * Holds the kill thresholds and per-rank damage multipliers, and decides when a player's count
 * earns the next rank. Both maps are validated, copied into EnumMaps and published through
 * volatile fields as unmodifiable views. Other threads therefore read complete maps, and
 * replaceWith can swap new values into the instance that every component shares. A requirement is
 * keyed by the rank the player currently holds, not the rank it unlocks.
 */
package games.dmg.creeperfear.aura;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class AuraRules {
    private volatile Map<AuraRank, Integer> requirements;
    private volatile Map<AuraRank, Double> damageMultipliers;

    public AuraRules(
            final Map<AuraRank, Integer> requirements,
            final Map<AuraRank, Double> damageMultipliers) {
        replace(requirements, damageMultipliers);
    }

    public static AuraRules defaults() {
        final Map<AuraRank, Integer> requirements = new EnumMap<>(AuraRank.class);
        for (final AuraRank rank : AuraRank.values()) {
            if (!rank.isMaximum()) {
                requirements.put(rank, rank == AuraRank.LOCKED ? 25 : 100);
            }
        }
        final Map<AuraRank, Double> multipliers = new EnumMap<>(AuraRank.class);
        multipliers.put(AuraRank.LOCKED, 1.0);
        multipliers.put(AuraRank.I, 3.0);
        multipliers.put(AuraRank.II, 2.0);
        multipliers.put(AuraRank.III, 1.5);
        multipliers.put(AuraRank.IV, 1.0);
        multipliers.put(AuraRank.V, 0.5);
        multipliers.put(AuraRank.VI, 0.0);
        return new AuraRules(requirements, multipliers);
    }

    /**
     * Runs the replacement's maps through the same validation and copies them onto this instance.
     * Being synchronized keeps two concurrent replacements from interleaving their two field
     * writes.
     */
    public synchronized void replaceWith(final AuraRules replacement) {
        replace(replacement.requirements, replacement.damageMultipliers);
    }

    // Validates both maps completely before swapping them in, so a rejected update leaves the old rules intact.
    private void replace(
            final Map<AuraRank, Integer> newRequirements,
            final Map<AuraRank, Double> newMultipliers) {
        final EnumMap<AuraRank, Integer> checkedRequirements = new EnumMap<>(AuraRank.class);
        for (final AuraRank rank : AuraRank.values()) {
            if (!rank.isMaximum()) {
                final Integer value = newRequirements.get(rank);
                // Every non-maximum rank needs a positive count. The error message names
                // rank.next(), the rank the threshold unlocks, rather than the map key.
                if (value == null || value <= 0) {
                    throw new IllegalArgumentException(
                            "Requirement for " + rank.next() + " must be a positive integer.");
                }
                checkedRequirements.put(rank, value);
            }
        }

        final EnumMap<AuraRank, Double> checkedMultipliers = new EnumMap<>(AuraRank.class);
        for (final AuraRank rank : AuraRank.values()) {
            final Double value = newMultipliers.get(rank);
            // Every rank, the maximum included, needs a multiplier. NaN, infinities and negatives
            // are refused, while zero is accepted.
            if (value == null || !Double.isFinite(value) || value < 0) {
                throw new IllegalArgumentException(
                        "Damage multiplier for " + rank + " must be finite and non-negative.");
            }
            checkedMultipliers.put(rank, value);
        }

        requirements = Collections.unmodifiableMap(checkedRequirements);
        damageMultipliers = Collections.unmodifiableMap(checkedMultipliers);
    }

    public PlayerProgress advanceIfEarned(final PlayerProgress progress) {
        if (progress.rank().isMaximum()) {
            return progress;
        }
        if (progress.tierKills() < requirementForCurrentRank(progress.rank())) {
            return progress;
        }

        return new PlayerProgress(
                progress.playerId(),
                progress.lastKnownName(),
                progress.rank().next(),
                0);
    }

    /**
     * Unboxing cannot hit null here, because replace guarantees an entry for every rank.
     */
    public double damageMultiplier(final AuraRank rank) {
        return damageMultipliers.get(rank);
    }

    public int requirementForCurrentRank(final AuraRank rank) {
        if (rank.isMaximum()) {
            throw new IllegalArgumentException("Rank VI has no next requirement");
        }
        return requirements.get(rank);
    }
}
