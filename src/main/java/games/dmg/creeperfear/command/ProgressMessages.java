/*
 * Formats a player's progress as one chat line. It reads the threshold from the shared rules on
 * every call, so a reloaded requirement shows at once. For example, LOCKED with 10 kills under the
 * default 25 gives "Creeper Aura Locked — 10/25 current-tier kills; 15 remaining."
 */
package games.dmg.creeperfear.command;

import games.dmg.creeperfear.aura.AuraRules;
import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

public final class ProgressMessages {
    private final AuraRules rules;

    public ProgressMessages(final AuraRules rules) {
        this.rules = rules;
    }

    public String describe(final PlayerProgress progress) {
        if (progress.rank().isMaximum()) {
            return "Creeper Aura VI — maximum rank reached; progression complete.";
        }

        final int requirement = rules.requirementForCurrentRank(progress.rank());
        // Clamped at 0, so a count above the threshold shows 0 remaining instead of a negative
        // number. That can happen after set or a lowered requirement.
        final int remaining = Math.max(0, requirement - progress.tierKills());
        final String rank = progress.rank() == AuraRank.LOCKED
                ? "Locked"
                : progress.rank().name();
        return "Creeper Aura " + rank
                + " — " + progress.tierKills() + "/" + requirement
                + " current-tier kills; " + remaining + " remaining.";
    }
}
