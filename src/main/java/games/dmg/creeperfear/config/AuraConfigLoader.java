/*
 * Turns a Bukkit configuration section into an AuraConfiguration and fails fast with an
 * IllegalArgumentException that names the bad path. It reads the kill requirement for each rank
 * step, a damage multiplier for each unlocked rank, the progress bar duration and the two rank-up
 * texts. It then bundles the first two into AuraRules and the rest into feedback settings.
 */
package games.dmg.creeperfear.config;

import games.dmg.creeperfear.aura.AuraRules;
import games.dmg.creeperfear.progress.AuraRank;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public final class AuraConfigLoader {
    public AuraConfiguration load(ConfigurationSection config) {
        Map<AuraRank, Integer> requirements = new EnumMap<>(AuraRank.class);
        for (AuraRank current : AuraRank.values()) {
            if (current.isMaximum()) {
                continue;
            }
            // The key is named after the rank being reached but is stored under the rank the
            // player holds now, so each entry answers how many kills leave that rank. The maximum
            // rank gets no entry because it has no next rank.
            AuraRank target = current.next();
            String path = "progression.requirements." + target.name();
            if (!config.isInt(path)) {
                throw new IllegalArgumentException(path + " must be an integer.");
            }
            requirements.put(current, config.getInt(path));
        }

        Map<AuraRank, Double> multipliers = new EnumMap<>(AuraRank.class);
        // LOCKED always gets 1.0 and has no config key.
        multipliers.put(AuraRank.LOCKED, 1.0D);
        for (AuraRank rank : AuraRank.values()) {
            if (!rank.isUnlocked()) {
                continue;
            }
            String path = "aura.damage-multipliers." + rank.name();
            // Both checks are needed because YAML reads a whole number as an int, so isDouble
            // alone would reject a value such as 2; getDouble then widens it to 2.0.
            if (!config.isDouble(path) && !config.isInt(path)) {
                throw new IllegalArgumentException(path + " must be a number.");
            }
            multipliers.put(rank, config.getDouble(path));
        }

        int seconds = config.getInt("feedback.progress-bar-seconds");
        if (!config.isInt("feedback.progress-bar-seconds") || seconds <= 0) {
            throw new IllegalArgumentException("feedback.progress-bar-seconds must be a positive integer.");
        }
        String title = requiredString(config, "feedback.rank-up-title");
        String subtitle = requiredString(config, "feedback.rank-up-subtitle");
        // Seconds become server ticks at 20 per second, so 3 seconds gives 60 ticks.
        return new AuraConfiguration(new AuraRules(requirements, multipliers), seconds * 20L, title, subtitle);
    }

    private String requiredString(ConfigurationSection config, String path) {
        String value = config.getString(path);
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(path + " must not be blank.");
        }
        return value;
    }
}
