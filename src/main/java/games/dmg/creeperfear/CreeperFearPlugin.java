/*
 * Wires the Creeper Aura plugin together on enable and tears it down on disable. A single
 * AuraRules object is created first and handed to the progress service, the display, the
 * configuration manager, the aura listener and the message formatter. Because replaceWith changes
 * that object in place, every holder sees the same rules. Progress is stored in an SQLite file in
 * the plugin data folder. Listeners and the command are registered after the configuration is
 * applied, and progress for players already online is loaded last.
 */
package games.dmg.creeperfear;

import games.dmg.creeperfear.aura.AuraRules;
import games.dmg.creeperfear.aura.CreeperAuraListener;
import games.dmg.creeperfear.command.CreeperAuraCommand;
import games.dmg.creeperfear.command.CreeperAuraTabCompleter;
import games.dmg.creeperfear.command.ProgressMessages;
import games.dmg.creeperfear.command.ProgressMutations;
import games.dmg.creeperfear.config.AuraConfigLoader;
import games.dmg.creeperfear.config.AuraConfigurationManager;
import games.dmg.creeperfear.feedback.ProgressDisplay;
import games.dmg.creeperfear.feedback.ProgressFeedback;
import games.dmg.creeperfear.listener.CreeperDeathListener;
import games.dmg.creeperfear.listener.CreeperExplosionProgressListener;
import games.dmg.creeperfear.listener.PlayerSessionListener;
import games.dmg.creeperfear.progress.ProgressService;
import games.dmg.creeperfear.progress.SqliteProgressRepository;

import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class CreeperFearPlugin extends JavaPlugin {
    /**
     * Null until onEnable assigns it and again after onDisable, which checks for null before
     * closing.
     */
    private ProgressService progressService;
    private ProgressFeedback progressFeedback;

    @Override
    public void onEnable() {
        // Any runtime failure during setup is logged here and then rethrown, so the enable still
        // fails instead of continuing with partly built state.
        try {
            // Copies the bundled config.yml into the data folder only when no file exists there
            // yet, so the configuration loader always has something to read.
            saveDefaultConfig();
            final Path databasePath = getDataFolder().toPath().resolve("player-progress.sqlite3");
            // This one instance is shared by every component below, so a later replaceWith on it
            // reaches all of them without re-wiring.
            final var auraRules = AuraRules.defaults();
            progressService = new ProgressService(
                    new SqliteProgressRepository(databasePath),
                    auraRules);
            progressFeedback = new ProgressFeedback(
                    this,
                    new ProgressDisplay(auraRules),
                    100L);
            final var configurationManager = new AuraConfigurationManager(
                    this,
                    new AuraConfigLoader(),
                    auraRules,
                    progressFeedback);
            // Runs before any listener or command is registered, so nothing those handlers do can
            // happen before the current configuration is applied.
            configurationManager.applyCurrent();

            getServer().getPluginManager().registerEvents(
                    new CreeperDeathListener(progressService, progressFeedback, getLogger()),
                    this);
            getServer().getPluginManager().registerEvents(
                    new CreeperExplosionProgressListener(progressService, progressFeedback, getLogger()),
                    this);
            getServer().getPluginManager().registerEvents(
                    new PlayerSessionListener(progressService, getLogger()),
                    this);
            getServer().getPluginManager().registerEvents(
                    new CreeperAuraListener(progressService, auraRules),
                    this);

            // getCommand returns null when plugin.yml does not declare the command, and
            // requireNonNull turns that into a failed enable with a named cause.
            final PluginCommand creeperAuraCommand = Objects.requireNonNull(
                    getCommand("creeperaura"),
                    "creeperaura command");
            creeperAuraCommand.setExecutor(new CreeperAuraCommand(
                    this,
                    progressService,
                    new ProgressMessages(auraRules),
                    new ProgressMutations(),
                    progressFeedback,
                    configurationManager));
            creeperAuraCommand.setTabCompleter(new CreeperAuraTabCompleter(getServer()));

            // Each load runs asynchronously. A failure is logged for that player alone and
            // swallowed with a null result, so one bad record neither stops the other loads nor
            // leaves an unobserved failed future.
            getServer().getOnlinePlayers().forEach(player -> progressService.loadOnline(player.getUniqueId())
                    .exceptionally(failure -> {
                        getLogger().log(
                                Level.SEVERE,
                                "Could not load Creeper Aura progress for " + player.getUniqueId(),
                                failure);
                        return null;
                    }));

            getLogger().info("Creeper Fear enabled");
        } catch (final RuntimeException exception) {
            getLogger().log(
                    Level.SEVERE,
                    "Creeper Fear could not initialize its progress storage",
                    exception);
            throw exception;
        }
    }

    @Override
    public void onDisable() {
        // Nulled after closing, so a repeated onDisable skips it.
        if (progressFeedback != null) {
            progressFeedback.close();
            progressFeedback = null;
        }

        // Still null when onEnable failed before the service was built, for example if
        // saveDefaultConfig threw.
        if (progressService == null) {
            return;
        }
        // A close failure is logged rather than thrown. The finally block drops the reference
        // either way, so a later call never closes the service twice.
        try {
            progressService.close();
        } catch (final RuntimeException exception) {
            getLogger().log(
                    Level.SEVERE,
                    "Creeper Fear could not close its progress storage cleanly",
                    exception);
        } finally {
            progressService = null;
        }
    }
}
