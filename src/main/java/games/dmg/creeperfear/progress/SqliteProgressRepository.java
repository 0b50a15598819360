/*
 * Persists each player's rank, kill count and last known name in one SQLite table keyed by player
 * UUID. Every public method other than the constructor is synchronized on the instance, so calls
 * never interleave on the shared connection; this matters most for recordCreeperKill, which
 * toggles auto-commit around a transaction. Rows are rebuilt as PlayerProgress by readProgress,
 * and JDBC failures surface as ProgressStorageException, while an ambiguous name in findByName
 * raises PlayerLookupException instead.
 */
package games.dmg.creeperfear.progress;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;
import java.util.UUID;

/**
 * Stores each player's aura rank and current-tier kill count in a local SQLite database.
 *
 * <p>The database is accessed through one guarded connection.</p>
 */
public final class SqliteProgressRepository implements ProgressRepository {
    private final Connection connection;

    public SqliteProgressRepository(Path databasePath) {
        try {
            // The path is made absolute first so that a relative file name still has its parent
            // directory created before SQLite opens it.
            Path parent = databasePath.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            connection = DriverManager.getConnection("jdbc:sqlite:" + databasePath.toAbsolutePath());
            initialize();
        } catch (IOException | SQLException exception) {
            throw new ProgressStorageException("Could not initialize player progress database", exception);
        }
    }

    private void initialize() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // WAL journaling with NORMAL sync is set on every open; the CHECK constraints limit
            // rank to the AuraRank names and keep tier_kills non-negative, which readProgress
            // relies on.
            statement.execute("PRAGMA journal_mode = WAL");
            statement.execute("PRAGMA synchronous = NORMAL");
            statement.execute("""
                    CREATE TABLE IF NOT EXISTS player_progress (
                        player_uuid TEXT PRIMARY KEY NOT NULL,
                        last_known_name TEXT NOT NULL,
                        rank TEXT NOT NULL CHECK (rank IN ('LOCKED', 'I', 'II', 'III', 'IV', 'V', 'VI')),
                        tier_kills INTEGER NOT NULL CHECK (tier_kills >= 0),
                        updated_at INTEGER NOT NULL
                    )
                    """);
        }
    }

    @Override
    public synchronized PlayerProgress recordCreeperKill(UUID playerId, String playerName) {
        // A first kill inserts a LOCKED row with one kill; later kills add one, except at VI where
        // the count is held at zero, and the rank is never changed here. Example: a row at II with
        // 4 kills becomes II with 5.
        String sql = """
                INSERT INTO player_progress(player_uuid, last_known_name, rank, tier_kills, updated_at)
                VALUES (?, ?, 'LOCKED', 1, ?)
                ON CONFLICT(player_uuid) DO UPDATE SET
                    last_known_name = excluded.last_known_name,
                    tier_kills = CASE
                        WHEN player_progress.rank = 'VI' THEN 0
                        ELSE player_progress.tier_kills + 1
                    END,
                    updated_at = excluded.updated_at
                """;
        try {
            // Auto-commit is turned off so the upsert and the read-back commit together, and a
            // failure in either rolls both back.
            connection.setAutoCommit(false);
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, playerId.toString());
                statement.setString(2, playerName);
                statement.setLong(3, System.currentTimeMillis());
                statement.executeUpdate();
            }
            // The row was just written in this transaction, so a missing row counts as a storage
            // failure rather than an empty result.
            PlayerProgress progress = findRequired(playerId);
            connection.commit();
            return progress;
        } catch (SQLException | RuntimeException exception) {
            rollbackAfterFailure(exception);
            throw storageFailure("Could not record creeper kill for " + playerId, exception);
        } finally {
            // Runs on success and failure alike so later calls on the shared connection are back
            // in auto-commit mode; an exception thrown here replaces any exception already
            // propagating.
            restoreAutoCommit();
        }
    }

    @Override
    public synchronized Optional<PlayerProgress> find(UUID playerId) {
        try {
            return findInternal(playerId);
        } catch (SQLException | RuntimeException exception) {
            throw storageFailure("Could not load progress for " + playerId, exception);
        }
    }

    @Override
    public synchronized Optional<PlayerProgress> findByName(String playerName) {
        // Names match case-insensitively, so 'Steve' and 'steve' stored under two UUIDs count as
        // two matches.
        String sql = """
                SELECT player_uuid, last_known_name, rank, tier_kills
                FROM player_progress
                WHERE last_known_name = ? COLLATE NOCASE
                ORDER BY updated_at DESC
                """;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerName);
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    return Optional.empty();
                }
                PlayerProgress progress = readProgress(result);
                // A second row means the name is ambiguous, so the first match is discarded rather
                // than guessed at.
                if (result.next()) {
                    throw new PlayerLookupException("Multiple stored players match " + playerName + "; use a unique current name.");
                }
                return Optional.of(progress);
            }
        } catch (PlayerLookupException exception) {
            // Rethrown unchanged because the broader RuntimeException catch below would otherwise
            // wrap it as a storage failure.
            throw exception;
        } catch (SQLException | RuntimeException exception) {
            throw storageFailure("Could not find progress for player name " + playerName, exception);
        }
    }

    @Override
    public synchronized PlayerProgress save(PlayerProgress progress) {
        // Overwrites every column of an existing row, or inserts a new one, with updated_at set to
        // now; the argument itself is returned.
        String sql = """
                INSERT INTO player_progress(player_uuid, last_known_name, rank, tier_kills, updated_at)
                VALUES (?, ?, ?, ?, ?)
                ON CONFLICT(player_uuid) DO UPDATE SET
                    last_known_name = excluded.last_known_name,
                    rank = excluded.rank,
                    tier_kills = excluded.tier_kills,
                    updated_at = excluded.updated_at
                """;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, progress.playerId().toString());
            statement.setString(2, progress.lastKnownName());
            statement.setString(3, progress.rank().name());
            statement.setInt(4, progress.tierKills());
            statement.setLong(5, System.currentTimeMillis());
            statement.executeUpdate();
            return progress;
        } catch (SQLException exception) {
            // Only SQLException is wrapped here; runtime exceptions propagate as they are.
            throw storageFailure("Could not save progress for " + progress.playerId(), exception);
        }
    }

    private PlayerProgress findRequired(UUID playerId) throws SQLException {
        return findInternal(playerId).orElseThrow(() -> new ProgressStorageException(
                "Progress disappeared for " + playerId, null));
    }

    private Optional<PlayerProgress> findInternal(UUID playerId) throws SQLException {
        String sql = """
                SELECT player_uuid, last_known_name, rank, tier_kills
                FROM player_progress
                WHERE player_uuid = ?
                """;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, playerId.toString());
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    return Optional.empty();
                }
                return Optional.of(readProgress(result));
            }
        }
    }

    private PlayerProgress readProgress(ResultSet result) throws SQLException {
        // valueOf throws IllegalArgumentException for text that is not an AuraRank name, and the
        // callers wrap that as a storage failure.
        return new PlayerProgress(
                UUID.fromString(result.getString("player_uuid")),
                result.getString("last_known_name"),
                AuraRank.valueOf(result.getString("rank")),
                result.getInt("tier_kills")
        );
    }

    private void rollbackAfterFailure(Throwable original) {
        try {
            connection.rollback();
        } catch (SQLException rollbackFailure) {
            // A rollback failure is attached to the original exception so the first cause is not
            // lost.
            original.addSuppressed(rollbackFailure);
        }
    }

    private void restoreAutoCommit() {
        try {
            connection.setAutoCommit(true);
        } catch (SQLException exception) {
            throw new ProgressStorageException("Could not restore database transaction state", exception);
        }
    }

    private ProgressStorageException storageFailure(String message, Throwable cause) {
        // Failures that are already wrapped, such as the one from findRequired, pass through
        // instead of being nested a second time.
        if (cause instanceof ProgressStorageException storageException) {
            return storageException;
        }
        return new ProgressStorageException(message, cause);
    }

    /**
     * Because it is synchronized, closing waits for any repository call already in progress on
     * another thread.
     */
    @Override
    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException exception) {
            throw new ProgressStorageException("Could not close player progress database", exception);
        }
    }
}
