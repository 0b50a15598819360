// Stand-in for the Bukkit server API: tasks from any thread, run one at a time on the main thread, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private static final long NANOS_PER_TICK = 50_000_000L;

    private final DelayQueue<BukkitTask> queue = new DelayQueue<>();
    private final AtomicLong order = new AtomicLong();

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long ticks) {
        BukkitTask scheduled = new BukkitTask(task, System.nanoTime() + ticks * NANOS_PER_TICK, order.incrementAndGet());
        queue.add(scheduled);
        return scheduled;
    }

    /** Runs the next due task on the calling thread, the main one, waiting for it at most the given time. */
    public void runNext(long timeoutMillis) throws InterruptedException {
        BukkitTask task = queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        if (task != null) {
            task.run();
        }
    }
}
