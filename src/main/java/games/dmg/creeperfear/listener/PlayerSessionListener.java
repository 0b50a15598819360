/*
 * Loads a player's aura progress through ProgressService when they join and unloads it when they
 * quit. A failed load is only logged; the join goes on and nothing here retries it.
 */
package games.dmg.creeperfear.listener;

import games.dmg.creeperfear.progress.ProgressService;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerSessionListener implements Listener {
    private final ProgressService progressService;
    private final Logger logger;

    public PlayerSessionListener(ProgressService progressService, Logger logger) {
        this.progressService = progressService;
        this.logger = logger;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        // The loaded progress is not used here; the callback only reports a failure.
        progressService.loadOnline(playerId).whenComplete((progress, failure) -> {
            if (failure != null) {
                logger.log(Level.SEVERE, "Could not load Creeper Aura progress for " + playerId, failure);
            }
        });
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        progressService.unload(event.getPlayer().getUniqueId());
    }
}
