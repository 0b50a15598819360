/*
 * Checks SqliteProgressRepository on a fresh file per test: recordCreeperKill adds one per kill,
 * except at VI where the count stays 0, and findByName ignores case and throws
 * PlayerLookupException when two ids share a name that matches.
 */
package games.dmg.creeperfear.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqliteProgressRepositoryTest {
    @TempDir
    Path folder;

    @Test
    void killsCountUpButVIKeepsZero() {
        try (SqliteProgressRepository repository = new SqliteProgressRepository(folder.resolve("progress.db"))) {
            final UUID steve = UUID.randomUUID();
            repository.recordCreeperKill(steve, "Steve");
            // The second kill for the same id gives 2.
            assertEquals(2, repository.recordCreeperKill(steve, "Steve").tierKills());
            repository.save(new PlayerProgress(steve, "Steve", AuraRank.VI, 0));
            // save sets the rank to VI; a kill then leaves the count at 0.
            assertEquals(new PlayerProgress(steve, "Steve", AuraRank.VI, 0), repository.recordCreeperKill(steve, "Steve"));
        }
    }

    @Test
    void namesMatchWithoutCaseAndTwoPlayersWithOneNameAreRefused() {
        try (SqliteProgressRepository repository = new SqliteProgressRepository(folder.resolve("progress.db"))) {
            final PlayerProgress steve = repository.recordCreeperKill(UUID.randomUUID(), "Steve");
            assertEquals(Optional.of(steve), repository.findByName("sTEVE"));
            assertEquals(Optional.empty(), repository.findByName("Alex"));
            // Another id under the lower-case name makes the match ambiguous.
            repository.recordCreeperKill(UUID.randomUUID(), "steve");
            assertThrows(PlayerLookupException.class, () -> repository.findByName("Steve"));
        }
    }
}
