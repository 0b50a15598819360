/*
 * Works out what the progress boss bar and the rank-up title should show for a player's progress,
 * using the kill requirement that AuraRules gives for the current rank.
 */
package games.dmg.creeperfear.feedback;

import games.dmg.creeperfear.aura.AuraRules;
import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

import java.util.Optional;

public final class ProgressDisplay {
    private final AuraRules rules;

    public ProgressDisplay(AuraRules rules) {
        this.rules = rules;
    }

    public State forProgress(PlayerProgress progress) {
        if (progress.rank().isMaximum()) {
            return new State("", 1.0D, false);
        }
        int requirement = rules.requirementForCurrentRank(progress.rank());
        String rank = progress.rank() == AuraRank.LOCKED
                ? "Creeper Aura: Locked"
                : "Creeper Aura " + progress.rank().name();
        String text = rank + " — " + progress.tierKills() + " / " + requirement;
        // For a rank named II with 3 tier kills and a requirement of 10, this gives "Creeper Aura
        // II — 3 / 10" and 0.3; any overshoot is capped at 1.0.
        double fraction = Math.min(1.0D, (double) progress.tierKills() / requirement);
        return new State(text, fraction, true);
    }

    public Optional<String> rankUpTitle(AuraRank previous, AuraRank current) {
        // Empty when the rank did not change or is LOCKED; ProgressFeedback uses only whether a
        // value is present.
        if (previous == current || current == AuraRank.LOCKED) {
            return Optional.empty();
        }
        return Optional.of("Creeper Aura " + current.name());
    }

    public record State(String text, double fraction, boolean visible) {
    }
}
