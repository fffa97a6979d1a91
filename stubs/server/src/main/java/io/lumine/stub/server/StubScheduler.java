// Stand-in for the server API (BukkitScheduler): sync tasks wait in a queue and run, in order, when the
// server ticks; async tasks are handed to a thread pool when due (at once when they have no delay).
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StubScheduler implements BukkitScheduler {

    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, StubTask> tasks = new ConcurrentHashMap<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Stub Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private final Logger logger;
    private volatile long currentTick = 0;

    public StubScheduler(Logger logger) {
        this.logger = logger;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Advances one tick and runs the sync tasks that are due, and hands the due async tasks to the pool. */
    public void tick() {
        currentTick++;
        List<StubTask> due = new ArrayList<>();
        for (StubTask task : tasks.values()) {
            if (task.nextRun <= currentTick && !task.isCancelled()) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((StubTask t) -> t.nextRun).thenComparingInt(StubTask::getTaskId));
        for (StubTask task : due) {
            if (task.isCancelled()) {
                continue;
            }
            if (task.getPeriod() > 0) {
                task.nextRun = currentTick + task.getPeriod();
            } else {
                tasks.remove(task.getTaskId());
            }
            if (task.isSync()) {
                task.run();
            } else {
                async.execute(task::run);
            }
        }
    }

    /** Stops the async pool; used when the server stops. */
    public void shutdown() {
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void logError(String message, Throwable t) {
        logger.log(Level.WARNING, message, t);
    }

    private StubTask schedule(Plugin plugin, Object work, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (work == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        if (delay < 0L) {
            delay = 0L;
        }
        if (period == 0L) {
            period = 1L;
        } else if (period < -1L) {
            period = -1L;
        }
        StubTask task = new StubTask(this, ids.getAndIncrement(), plugin, work, sync, currentTick + Math.max(delay, 1L), period);
        // An async task with no delay starts at once here, while Bukkit queues it and hands it to
        // a worker on the next tick.
        if (!sync && delay == 0L) {
            if (period > 0) {
                task.nextRun = currentTick + period;
                tasks.put(task.getTaskId(), task);
            }
            async.execute(task::run);
            return task;
        }
        tasks.put(task.getTaskId(), task);
        return task;
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1).getTaskId();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0L);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period).getTaskId();
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // Cancelling the returned future does not withdraw the queued task, unlike Bukkit, whose
        // returned future is the scheduled task itself.
        schedule(plugin, (Runnable) () -> {
            try {
                future.complete(task.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        }, true, 0L, -1L);
        return future;
    }

    @Override
    public void cancelTask(int taskId) {
        StubTask task = tasks.remove(taskId);
        if (task != null) {
            task.markCancelled();
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (StubTask task : new ArrayList<>(tasks.values())) {
            if (task.getOwner() == plugin) {
                cancelTask(task.getTaskId());
            }
        }
    }

    /**
     * A task that runs once leaves the map just before it runs, so this gives false while it runs.
     * Bukkit keeps such a task listed, and reports it running, until its run ends.
     */
    @Override
    public boolean isCurrentlyRunning(int taskId) {
        StubTask task = tasks.get(taskId);
        return task != null && task.running;
    }

    @Override
    public boolean isQueued(int taskId) {
        StubTask task = tasks.get(taskId);
        return task != null && !task.isCancelled();
    }

    @Override
    public List<BukkitTask> getPendingTasks() {
        return new ArrayList<>(tasks.values());
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0L);
    }

    @Override
    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) {
        runTaskLater(plugin, task, 0L);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runTaskLaterAsynchronously(plugin, task, 0L);
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task) {
        runTaskLaterAsynchronously(plugin, task, 0L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1L);
    }

    @Override
    public void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay) {
        schedule(plugin, task, true, delay, -1L);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1L);
    }

    @Override
    public void runTaskLaterAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task, long delay) {
        schedule(plugin, task, false, delay, -1L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public void runTaskTimerAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, false, delay, period);
    }

    @Override
    public Executor getMainThreadExecutor(Plugin plugin) {
        return command -> runTask(plugin, command);
    }
}
