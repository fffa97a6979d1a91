// Stand-in for the server API (Paper's ScheduledTask): a region-scheduler task kept on the
// StubScheduler.
package io.lumine.stub.server;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

public class StubScheduledTask implements ScheduledTask {

    private final Plugin plugin;
    private final boolean repeating;
    private final Consumer<ScheduledTask> work;
    private final Runnable retired;
    private final StubEntity entity;
    private BukkitTask task;
    private volatile ExecutionState state = ExecutionState.IDLE;

    StubScheduledTask(Plugin plugin, boolean repeating, Consumer<ScheduledTask> work, StubEntity entity, Runnable retired) {
        this.plugin = plugin;
        this.repeating = repeating;
        this.work = work;
        this.entity = entity;
        this.retired = retired;
    }

    void setTask(BukkitTask task) {
        this.task = task;
    }

    void run() {
        if (state == ExecutionState.CANCELLED) {
            return;
        }
        // Paper runs the retired callback when the entity is removed; here it runs only when the
        // task comes due and finds the entity invalid.
        if (entity != null && !entity.isValid()) {
            cancel();
            if (retired != null) {
                retired.run();
            }
            return;
        }
        state = ExecutionState.RUNNING;
        try {
            work.accept(this);
        } finally {
            if (state == ExecutionState.CANCELLED_RUNNING) {
                state = ExecutionState.CANCELLED;
            } else {
                state = repeating ? ExecutionState.IDLE : ExecutionState.FINISHED;
            }
        }
    }

    @Override
    public Plugin getOwningPlugin() {
        return plugin;
    }

    @Override
    public boolean isRepeatingTask() {
        return repeating;
    }

    @Override
    public CancelledState cancel() {
        switch (state) {
            case CANCELLED:
            case CANCELLED_RUNNING:
                return repeating ? CancelledState.NEXT_RUNS_CANCELLED_ALREADY : CancelledState.CANCELLED_ALREADY;
            case FINISHED:
                return CancelledState.ALREADY_EXECUTED;
            case RUNNING:
                state = ExecutionState.CANCELLED_RUNNING;
                if (task != null) {
                    task.cancel();
                }
                return repeating ? CancelledState.NEXT_RUNS_CANCELLED : CancelledState.RUNNING;
            default:
                state = ExecutionState.CANCELLED;
                if (task != null) {
                    task.cancel();
                }
                return CancelledState.CANCELLED_BY_CALLER;
        }
    }

    @Override
    public ExecutionState getExecutionState() {
        return state;
    }
}
