// Stand-in for the Bukkit server API: a task waiting to run on the main thread at its tick.
package org.bukkit.scheduler;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * In this stub a class ordered by due time, then creation order; in Bukkit, BukkitTask is an
 * interface.
 */
public final class BukkitTask implements Delayed {
    private final Runnable task;
    private final long dueNanos;
    private final long order;
    private volatile boolean cancelled;

    BukkitTask(Runnable task, long dueNanos, long order) {
        this.task = task;
        this.dueNanos = dueNanos;
        this.order = order;
    }

    public void cancel() {
        cancelled = true;
    }

    void run() {
        if (!cancelled) {
            task.run();
        }
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(dueNanos - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        BukkitTask that = (BukkitTask) other;
        return dueNanos != that.dueNanos ? Long.compare(dueNanos, that.dueNanos) : Long.compare(order, that.order);
    }
}
