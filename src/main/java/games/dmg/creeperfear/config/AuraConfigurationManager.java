/*
 * Keeps the live aura rules and feedback settings in step with the plugin's config. Every path
 * goes through the loader first, so nothing is applied unless the whole configuration parses.
 * Apply then updates the shared AuraRules instance in place and reconfigures ProgressFeedback, so
 * holders of those objects keep their references.
 */
package games.dmg.creeperfear.config;

import games.dmg.creeperfear.aura.AuraRules;
import games.dmg.creeperfear.feedback.ProgressFeedback;
import games.dmg.creeperfear.progress.AuraRank;

import org.bukkit.plugin.java.JavaPlugin;

public final class AuraConfigurationManager {
    private final JavaPlugin plugin;
    private final AuraConfigLoader loader;
    private final AuraRules activeRules;
    private final ProgressFeedback feedback;

    public AuraConfigurationManager(
            JavaPlugin plugin,
            AuraConfigLoader loader,
            AuraRules activeRules,
            ProgressFeedback feedback
    ) {
        this.plugin = plugin;
        this.loader = loader;
        this.activeRules = activeRules;
        this.feedback = feedback;
    }

    public void applyCurrent() {
        apply(loader.load(plugin.getConfig()));
    }

    public void reload() {
        // reloadConfig rereads the file and drops in-memory edits that were not saved.
        plugin.reloadConfig();
        apply(loader.load(plugin.getConfig()));
    }

    public void setThreshold(AuraRank targetRank, int points) {
        if (!targetRank.isUnlocked()) {
            throw new IllegalArgumentException("The target rank must be I through VI.");
        }
        if (points <= 0) {
            throw new IllegalArgumentException("Threshold points must be positive.");
        }
        String path = "progression.requirements." + targetRank.name();
        // The earlier value is kept so the in-memory config can be put back if the candidate
        // fails; setting null back removes a key that was absent before.
        Object prior = plugin.getConfig().get(path);
        plugin.getConfig().set(path, points);
        try {
            // Loading the edited config checks every other value as well, and only then is the
            // file saved and the change applied.
            AuraConfiguration candidate = loader.load(plugin.getConfig());
            plugin.saveConfig();
            apply(candidate);
        } catch (RuntimeException exception) {
            plugin.getConfig().set(path, prior);
            throw exception;
        }
    }

    private void apply(AuraConfiguration configuration) {
        activeRules.replaceWith(configuration.rules());
        feedback.reconfigure(
                configuration.progressBarTicks(),
                configuration.rankUpTitle(),
                configuration.rankUpSubtitle()
        );
    }
}
