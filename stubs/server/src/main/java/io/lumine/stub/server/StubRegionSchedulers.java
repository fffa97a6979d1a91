// Stand-in for the server API (Paper's region schedulers): the stand-in has one region, so the global,
// region and entity schedulers run on the main thread through the StubScheduler, and the async
// scheduler on its pool.
package io.lumine.stub.server;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

public class StubRegionSchedulers implements GlobalRegionScheduler, RegionScheduler, AsyncScheduler {

    private final StubScheduler scheduler;

    public StubRegionSchedulers(StubScheduler scheduler) {
        this.scheduler = scheduler;
    }

    static ScheduledTask schedule(StubScheduler scheduler, Plugin plugin, Consumer<ScheduledTask> work, StubEntity entity, Runnable retired,
            boolean sync, long delay, long period) {
        StubScheduledTask task = new StubScheduledTask(plugin, period > 0, work, entity, retired);
        if (sync) {
            task.setTask(period > 0 ? scheduler.runTaskTimer(plugin, task::run, delay, period) : scheduler.runTaskLater(plugin, task::run, delay));
        } else {
            task.setTask(period > 0 ? scheduler.runTaskTimerAsynchronously(plugin, task::run, delay, period)
                    : scheduler.runTaskLaterAsynchronously(plugin, task::run, delay));
        }
        return task;
    }

    /**
     * Time becomes 50 ms ticks, rounded down and at least 1 for a positive time (120 ms gives 2),
     * so async delays follow the tick counter. Paper's async scheduler times them by the clock
     * instead.
     */
    private static long toTicks(long time, TimeUnit unit) {
        return time <= 0 ? 0 : Math.max(1, unit.toMillis(time) / 50);
    }

    // ---- GlobalRegionScheduler

    @Override
    public void execute(Plugin plugin, Runnable run) {
        scheduler.runTask(plugin, run);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(scheduler, plugin, task, null, null, true, 0, -1);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        if (delayTicks < 1) {
            throw new IllegalArgumentException("Delay ticks may not be <= 0");
        }
        return schedule(scheduler, plugin, task, null, null, true, delayTicks, -1);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        if (initialDelayTicks < 1 || periodTicks < 1) {
            throw new IllegalArgumentException("Initial delay and period ticks may not be <= 0");
        }
        return schedule(scheduler, plugin, task, null, null, true, initialDelayTicks, periodTicks);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        scheduler.cancelTasks(plugin);
    }

    // ---- RegionScheduler

    @Override
    public void execute(Plugin plugin, World world, int chunkX, int chunkZ, Runnable run) {
        execute(plugin, run);
    }

    @Override
    public ScheduledTask run(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task) {
        return run(plugin, task);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task, long delayTicks) {
        return runDelayed(plugin, task, delayTicks);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return runAtFixedRate(plugin, task, initialDelayTicks, periodTicks);
    }

    // ---- AsyncScheduler

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(scheduler, plugin, task, null, null, false, 0, -1);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return schedule(scheduler, plugin, task, null, null, false, toTicks(delay, unit), -1);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        return schedule(scheduler, plugin, task, null, null, false, toTicks(initialDelay, unit), Math.max(1, toTicks(period, unit)));
    }

    /** The scheduler of one entity. */
    static EntityScheduler forEntity(StubScheduler scheduler, StubEntity entity) {
        return new EntityScheduler() {
            @Override
            public boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay) {
                if (entity.isDead()) {
                    return false;
                }
                schedule(scheduler, plugin, t -> run.run(), entity, retired, true, Math.max(1, delay), -1);
                return true;
            }

            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                return runDelayed(plugin, task, retired, 1);
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
                return entity.isDead() ? null : schedule(scheduler, plugin, task, entity, retired, true, Math.max(1, delayTicks), -1);
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
                return entity.isDead() ? null : schedule(scheduler, plugin, task, entity, retired, true, Math.max(1, initialDelayTicks), Math.max(1, periodTicks));
            }
        };
    }
}
