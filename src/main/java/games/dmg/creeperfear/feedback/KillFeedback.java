/*
 * Callback run after a creeper award is stored, given the player's rank from before the award.
 */
package games.dmg.creeperfear.feedback;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

import org.bukkit.entity.Player;

@FunctionalInterface
public interface KillFeedback {
    void show(Player player, AuraRank previousRank, PlayerProgress progress);
}
