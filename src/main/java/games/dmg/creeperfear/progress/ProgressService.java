/*
 * Sends every repository call to one daemon worker thread, so storage work stays off the caller's
 * thread and runs in submission order; the async methods return futures completed on that worker.
 * A concurrent map caches progress for online players: loadOnline and recordCreeperKill add
 * entries, unload removes them, and save and updateByName only refresh entries already there.
 */
package games.dmg.creeperfear.progress;

import games.dmg.creeperfear.aura.AuraRules;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

/**
 * Runs all persistence operations on a background thread while keeping a small cache of
 * the currently online players.
 */
public final class ProgressService implements AutoCloseable {
    private final ProgressRepository repository;
    private final AuraRules auraRules;
    private final ConcurrentHashMap<UUID, PlayerProgress> onlineProgress = new ConcurrentHashMap<>();
    private final ExecutorService executor;

    public ProgressService(ProgressRepository repository) {
        this(repository, AuraRules.defaults());
    }

    public ProgressService(ProgressRepository repository, AuraRules auraRules) {
        this.repository = repository;
        this.auraRules = auraRules;
        // A single thread keeps repository calls from overlapping, and as a daemon it does not
        // keep the JVM alive if close is never called.
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "creeper-fear-progress");
            thread.setDaemon(true);
            return thread;
        });
    }

    public CompletableFuture<PlayerProgress> recordCreeperKill(UUID playerId, String playerName) {
        return CompletableFuture.supplyAsync(() -> {
            PlayerProgress recorded = repository.recordCreeperKill(playerId, playerName);
            // The kill is counted first, then the rules may raise the rank; a second write happens
            // only when the advanced value differs, so an ordinary kill costs one database write.
            PlayerProgress advanced = auraRules.advanceIfEarned(recorded);
            if (!advanced.equals(recorded)) {
                repository.save(advanced);
            }
            // The result is cached whether or not loadOnline was called for this player.
            onlineProgress.put(playerId, advanced);
            return advanced;
        }, executor);
    }

    public CompletableFuture<Optional<PlayerProgress>> loadOnline(UUID playerId) {
        return CompletableFuture.supplyAsync(() -> {
            Optional<PlayerProgress> progress = repository.find(playerId);
            progress.ifPresent(value -> onlineProgress.put(playerId, value));
            return progress;
        }, executor);
    }

    public void unload(UUID playerId) {
        onlineProgress.remove(playerId);
    }

    /**
     * Reads the map directly without queuing on the worker, so it may not yet reflect operations
     * still pending there.
     */
    public Optional<PlayerProgress> cached(UUID playerId) {
        return Optional.ofNullable(onlineProgress.get(playerId));
    }
    public CompletableFuture<Optional<PlayerProgress>> find(UUID playerId) {
        return CompletableFuture.supplyAsync(() -> repository.find(playerId), executor);
    }
    public CompletableFuture<Optional<PlayerProgress>> findByName(String playerName) {
        return CompletableFuture.supplyAsync(() -> repository.findByName(playerName), executor);
    }
    public CompletableFuture<PlayerProgress> save(PlayerProgress progress) {
        return CompletableFuture.supplyAsync(() -> cacheIfOnline(repository.save(progress)), executor);
    }

    /** Progress before and after an update made by player name. */
    public record ProgressChange(PlayerProgress before, PlayerProgress after) {
    }

    public CompletableFuture<Optional<ProgressChange>> updateByName(
            String playerName, UnaryOperator<PlayerProgress> mutation) {
        // The mutation receives the stored value and its result is persisted; ProgressChange keeps
        // both so callers can compare them, and a name with no stored player gives an empty
        // Optional without saving.
        return CompletableFuture.supplyAsync(() -> repository.findByName(playerName).map(current -> {
            PlayerProgress updated = repository.save(mutation.apply(current));
            cacheIfOnline(updated);
            return new ProgressChange(current, updated);
        }), executor);
    }

    private PlayerProgress cacheIfOnline(PlayerProgress progress) {
        // computeIfPresent only replaces an existing entry, so editing an offline player never
        // adds them to the online cache.
        onlineProgress.computeIfPresent(progress.playerId(), (ignored, existing) -> progress);
        return progress;
    }

    @Override
    public void close() {
        executor.shutdown();
        try {
            // Queued work gets up to ten seconds to finish before it is interrupted; the
            // repository is closed in finally either way.
            if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException exception) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        } finally {
            repository.close();
        }
    }
}
