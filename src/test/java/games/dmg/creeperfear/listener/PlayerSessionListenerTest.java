/*
 * Runs PlayerSessionListener against a ProgressService over SQLite in a temporary folder: a stored
 * record is put in the cache when its player joins and is gone from it once they quit.
 */
package games.dmg.creeperfear.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;
import games.dmg.creeperfear.progress.ProgressService;
import games.dmg.creeperfear.progress.SqliteProgressRepository;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerSessionListenerTest {
    @TempDir
    Path folder;

    @Test
    void joinCachesStoredProgressAndQuitDropsIt() throws Exception {
        // try-with-resources closes the service even when an assertion fails.
        try (ProgressService service = new ProgressService(new SqliteProgressRepository(folder.resolve("progress.db")))) {
            Player steve = new Player(new World(), "Steve", new Location(0, 0, 0));
            PlayerProgress stored = new PlayerProgress(steve.getUniqueId(), "Steve", AuraRank.II, 3);
            // Waits for the save, so the load started by the join can find the row.
            service.save(stored).get(10, TimeUnit.SECONDS);
            PlayerSessionListener listener = new PlayerSessionListener(service, Logger.getAnonymousLogger());
            listener.onPlayerJoin(new PlayerJoinEvent(steve));
            // The one storage thread finishes the load before this lookup.
            service.find(steve.getUniqueId()).get(10, TimeUnit.SECONDS);
            assertEquals(Optional.of(stored), service.cached(steve.getUniqueId()));
            listener.onPlayerQuit(new PlayerQuitEvent(steve));
            // Right after quit the cached lookup is empty, with no wait needed, unlike after the
            // join.
            assertEquals(Optional.empty(), service.cached(steve.getUniqueId()));
        }
    }
}
