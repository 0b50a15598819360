/*
 * Shows per-player kill feedback: a title on a rank change and a temporary boss bar with tier
 * progress. Calls from other threads are handed to the server thread with runTask, and the tasks
 * read and change the maps of bars and pending hide tasks there. Each show creates or reuses the
 * player's bar and reschedules its hide task, so the bar disappears displayTicks after the latest
 * update.
 */
package games.dmg.creeperfear.feedback;

import games.dmg.creeperfear.progress.AuraRank;
import games.dmg.creeperfear.progress.PlayerProgress;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class ProgressFeedback implements KillFeedback, AutoCloseable {
    private final JavaPlugin plugin;
    private final ProgressDisplay display;
    /**
     * Volatile so values set by reconfigure are seen by tasks that run later on the server thread.
     */
    private volatile long displayTicks;
    /**
     * These defaults hold until reconfigure is first called; %rank% is replaced with the rank
     * name.
     */
    private volatile String rankUpTitle = "Creeper Aura %rank%";
    private volatile String rankUpSubtitle = "Unlocked!";
    private final Map<UUID, BossBar> bars = new HashMap<>();
    private final Map<UUID, BukkitTask> hideTasks = new HashMap<>();

    public ProgressFeedback(JavaPlugin plugin, ProgressDisplay display, long displayTicks) {
        this.plugin = plugin;
        this.display = display;
        this.displayTicks = displayTicks;
    }

    @Override
    public void show(Player player, AuraRank previousRank, PlayerProgress progress) {
        // Callers may be on a future's completion thread, so all Bukkit work is moved to the
        // server thread.
        Bukkit.getScheduler().runTask(plugin, () -> showOnServerThread(player, previousRank, progress));
    }

    private void showOnServerThread(Player player, AuraRank previousRank, PlayerProgress progress) {
        // The title is shown only when ProgressDisplay reports a rank change, with 10 ticks to
        // fade in, 70 to stay and 20 to fade out.
        display.rankUpTitle(previousRank, progress.rank()).ifPresent(ignored ->
                player.sendTitle(
                        rankUpTitle.replace("%rank%", progress.rank().name()),
                        rankUpSubtitle.replace("%rank%", progress.rank().name()),
                        10,
                        70,
                        20
                )
        );

        ProgressDisplay.State state = display.forProgress(progress);
        // A player who went offline before the task ran, or who is at the maximum rank, has any
        // bar removed instead of getting one.
        if (!state.visible() || !player.isOnline()) {
            hide(player.getUniqueId());
            return;
        }

        UUID playerId = player.getUniqueId();
        BossBar bar = bars.computeIfAbsent(playerId, ignored -> {
            BossBar created = Bukkit.createBossBar(state.text(), BarColor.GREEN, BarStyle.SOLID);
            created.addPlayer(player);
            return created;
        });
        bar.setTitle(state.text());
        bar.setProgress(state.fraction());
        bar.setVisible(true);

        // Cancelling the earlier hide task stops it from removing the bar before the new duration
        // ends.
        BukkitTask prior = hideTasks.remove(playerId);
        if (prior != null) {
            prior.cancel();
        }
        hideTasks.put(playerId, Bukkit.getScheduler().runTaskLater(
                plugin,
                () -> hide(playerId),
                displayTicks
        ));
    }

    public void reconfigure(long newDisplayTicks, String newRankUpTitle, String newRankUpSubtitle) {
        if (newDisplayTicks <= 0L) {
            throw new IllegalArgumentException("Display duration must be positive.");
        }
        displayTicks = newDisplayTicks;
        rankUpTitle = newRankUpTitle;
        rankUpSubtitle = newRankUpSubtitle;
    }

    /**
     * Updates only a bar already on screen; it neither creates a bar nor extends its hide timer.
     */
    public void refreshIfVisible(Player player, PlayerProgress progress) {
        Bukkit.getScheduler().runTask(plugin, () -> {
            BossBar bar = bars.get(player.getUniqueId());
            if (bar == null) {
                return;
            }
            ProgressDisplay.State state = display.forProgress(progress);
            if (!state.visible()) {
                hide(player.getUniqueId());
                return;
            }
            bar.setTitle(state.text());
            bar.setProgress(state.fraction());
        });
    }

    /**
     * Does nothing for a player who has no bar or task.
     */
    public void hide(UUID playerId) {
        BukkitTask task = hideTasks.remove(playerId);
        if (task != null) {
            task.cancel();
        }
        BossBar bar = bars.remove(playerId);
        if (bar != null) {
            bar.removeAll();
        }
    }

    @Override
    public void close() {
        hideTasks.values().forEach(BukkitTask::cancel);
        hideTasks.clear();
        bars.values().forEach(BossBar::removeAll);
        bars.clear();
    }
}
