// Stand-in for the server API (the scheduler's task): one task of the StubScheduler, sync or async,
// with the tick it runs next and its period (-1: once).
package io.lumine.stub.server;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class StubTask implements BukkitTask {

    private final int id;
    private final Plugin owner;
    private final Object work;
    private final boolean sync;
    private final long period;
    private final StubScheduler scheduler;
    long nextRun;
    private volatile boolean cancelled;
    volatile boolean running;

    StubTask(StubScheduler scheduler, int id, Plugin owner, Object work, boolean sync, long nextRun, long period) {
        this.scheduler = scheduler;
        this.id = id;
        this.owner = owner;
        this.work = work;
        this.sync = sync;
        this.nextRun = nextRun;
        this.period = period;
    }

    @SuppressWarnings("unchecked")
    void run() {
        running = true;
        try {
            if (work instanceof Runnable) {
                ((Runnable) work).run();
            } else {
                ((Consumer<? super BukkitTask>) work).accept(this);
            }
        } catch (Throwable t) {
            String name = owner == null ? "?" : owner.getName();
            scheduler.logError("Plugin " + name + " generated an exception while executing task " + id, t);
        } finally {
            running = false;
        }
    }

    long getPeriod() {
        return period;
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return owner;
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }

    void markCancelled() {
        cancelled = true;
    }
}
