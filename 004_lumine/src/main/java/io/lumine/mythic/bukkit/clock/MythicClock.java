/*
 * Drives the plugin's recurring work by scheduling repeating tasks for second-pass skill work,
 * saving, spawners, random spawning, threat tables and timer skills, and it holds three deferred
 * work queues. Second-pass runnables are flushed every second or at once when the clock is loaded,
 * and after-load runnables are coalesced into one delayed pass. Post-reload runnables wait until
 * runPostReload drains them in batches across ticks, then fire any completion callbacks. A shared
 * reloadingPause flag makes the tick handlers skip their work, and separate locks guard the
 * second-pass, after-load and post-reload state.
 */
package io.lumine.mythic.bukkit.clock;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.core.config.ConfigExecutor;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.Timing;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MythicClock extends ReloadableModule<MythicBukkit> {
    /**
     * Upper bound on post-reload tasks run per tick, so a long queue is spread over several ticks
     * instead of running all at once.
     */
    private static final int POST_RELOAD_BATCH_SIZE = 32;

    /**
     * Management sync clock
     */
    private Task secondPassClock;
    /**
     * General purpose synchronous clock
     */
    private Task syncClock;
    /**
     * Asynchronous saving clock
     */
    private Task savingClock;
    /**
     * Mob/block/whatever spawners clock
     */
    private Task spawningClock;
    /**
     * The random spawning clock
     */
    private Task randomSpawningClock;
    /**
     * The main skill intervals clock
     */
    private Task skillClock;
    /**
     * The threat table clock
     */
    private Task threatClock;

    private int ticker;
    /**
     * Incremented before each timer-skill run, so the first value passed to runTimerSkills is 1.
     */
    private long skillClockIteration = 0;
    /**
     * Only drained inside runSecondPass while loadingLock is held.
     */
    private List<Runnable> secondPass = Lists.newArrayList();
    /**
     * FIFO queue of deferred post-reload work, guarded by postReloadLock together with
     * postReloadCallbacks, postReloadRunning and postReloadTiming.
     */
    private final ArrayDeque<PostReloadTask> postReload = new ArrayDeque<>();
    private final List<Runnable> postReloadCallbacks = Lists.newArrayList();
    private List<Runnable> afterLoad = Lists.newArrayList();
    private Timing.StartupLog postReloadTiming;
    private ReentrantLock loadingLock = new ReentrantLock();
    private ReentrantLock afterLoadLock = new ReentrantLock();
    private ReentrantLock postReloadLock = new ReentrantLock();
    /**
     * Set while a delayed runAfterLoad is pending, so that only one pass is scheduled no matter
     * how many runnables are queued meanwhile.
     */
    private boolean afterLoadQueued = false;
    /**
     * True from the first runPostReload call until the last batch finishes, so that overlapping
     * runPostReload calls start only one drain.
     */
    private boolean postReloadRunning = false;

    /**
     * When true, skipping actions on ticks
     */
    private boolean reloadingPause = false;

    public MythicClock(MythicBukkit plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MythicBukkit plugin) {
        ConfigExecutor configManager = plugin.getConfiguration();

        // This is the sync clock
        this.secondPassClock = Schedulers.sync().runRepeating(this::runSecondPass, 20, 20);

        // This is the async saving clock
        this.savingClock = Schedulers.async()
                .runRepeating(this::runSavingClock, 0, (configManager.getClockIntervalSaving() * 20));

        // This is the spawner clock
        this.spawningClock = Schedulers.sync()
                .runRepeating(this::runSpawningClock, 0, (configManager.getClockSpawningInterval() * 20));
        // Unlike the saving and spawner intervals, the random-spawning interval is passed through
        // unscaled.
        this.randomSpawningClock = Schedulers.sync()
                .runRepeating(this::runRandomSpawningClock, 0, (configManager.getClockIntervalRandomSpawning()));

        // Threat clock
        this.threatClock = Schedulers.sync().runRepeating(this::runThreatClock, 0, 20);

        // Skill Clock
        this.skillClock = Schedulers.sync().runRepeating(this::runSkillClock, 0, (configManager.getClockIntervalMain()));

    }

    @Override
    public void unload() {
        // Each task is null-checked, so unload works even when load never ran or syncClock was
        // never set.
        if (secondPassClock != null) secondPassClock.terminate();
        if (syncClock != null) syncClock.terminate();
        if (savingClock != null) savingClock.terminate();
        if (skillClock != null) skillClock.terminate();
        if (spawningClock != null) spawningClock.terminate();
        if (randomSpawningClock != null) randomSpawningClock.terminate();
        if (threatClock != null) threatClock.terminate();
        // Clearing the queue drops work from the previous load. A runAfterLoad that was already
        // scheduled still fires, but it finds the list empty and returns.
        this.afterLoadLock.lock();
        try {
            this.afterLoad.clear();
            this.afterLoadQueued = false;
        } finally {
            this.afterLoadLock.unlock();
        }
        // Resets the whole post-reload state. A batch that was already rescheduled then finds
        // nothing to run and ends with an empty callback list.
        this.postReloadLock.lock();
        try {
            this.postReload.clear();
            this.postReloadCallbacks.clear();
            this.postReloadRunning = false;
            this.postReloadTiming = null;
        } finally {
            this.postReloadLock.unlock();
        }
    }

    /**
     * Toggles on/off the clock's ability to perform any actions while it ticks
     *
     * @param b If true, sets paused
     */
    public void setReloadingPause(boolean b) {
        // Taking loadingLock makes the toggle wait until any runSecondPass in progress has
        // finished.
        this.loadingLock.lock();
        try {
            this.reloadingPause = b;
        } finally {
            this.loadingLock.unlock();
        }
    }

    public void runSecondPass() {
        this.loadingLock.lock();
        try {
            // Nothing is timed or run while paused, so queued work stays in the list until the
            // pause is lifted.
            if (this.reloadingPause || this.secondPass.isEmpty()) return;

            TimingsHandler timings = this.getPlugin().getTimingsHandler();
            if (timings != null) timings.markTotalNew();
            try {
                // A copy-then-clear loop is used because runnables may queue more second-pass
                // work. Anything they add lands in the emptied list and runs in the next
                // iteration, and the ReentrantLock lets such nested queueSecondPass calls
                // re-enter.
                while (!this.secondPass.isEmpty()) {
                    MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Doing second pass on " + this.secondPass.size() + " skills.");
                    ArrayList<Runnable> run = Lists.newArrayList(secondPass);
                    this.secondPass.clear();
                    // Each failure is printed and does not stop the remaining runnables in the
                    // batch.
                    run.forEach(r -> {
                        if (r != null) {
                            try {
                                r.run();
                            } catch (Error | Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } finally {
                if (timings != null) timings.markTotalComplete();
            }
        } finally {
            this.loadingLock.unlock();
        }
    }

    public void queueSecondPass(Runnable r) {
        // The runnable is always queued first. If the clock is loaded it runs at once through
        // runSecondPass; otherwise it waits for the next one-second tick after the pause ends.
        this.secondPass.add(r);
        // Once loading is over (the clock runs, not paused), a pass queued later runs at once.
        if (this.isLoaded()) this.runSecondPass();
    }

    private boolean isLoaded() {
        // The clock counts as loaded only when the second-pass task exists, is still open and no
        // reload pause is active.
        return this.secondPassClock != null && !this.secondPassClock.isClosed() && !this.reloadingPause;
    }

    public void queueAfterLoad(Runnable r) {
        this.afterLoadLock.lock();
        try {
            this.afterLoad.add(r);
            // Calls are coalesced: ten calls within five ticks schedule a single runAfterLoad that
            // runs all ten runnables.
            if (!this.afterLoadQueued) {
                this.afterLoadQueued = true;
                Schedulers.sync().runLater(this::runAfterLoad, 5L);
            }
        } finally {
            this.afterLoadLock.unlock();
        }
    }

    public void runAfterLoad() {
        List<Runnable> run;
        this.afterLoadLock.lock();
        try {
            // The flag is reset before the list is taken, so runnables queued while this pass runs
            // schedule a fresh pass.
            this.afterLoadQueued = false;
            if (this.afterLoad.isEmpty()) return;
            run = Lists.newArrayList(this.afterLoad);
            this.afterLoad.clear();
        } finally {
            this.afterLoadLock.unlock();
        }
        // Runnables execute after the lock is released, so other threads can keep queueing while
        // they run.
        run.forEach(r -> {
            if (r != null) {
                try {
                    r.run();
                } catch (Error | Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void queuePostReload(Runnable r) {
        // Supplies a fixed default label, which is what the post-reload timing records under for
        // unlabeled tasks.
        this.queuePostReload("未命名后置任务", r);
    }

    public void queuePostReload(String label, Runnable r) {
        // When the clock is loaded there is no reload to wait for, so the runnable runs right away
        // on the caller's thread and is never queued.
        if (this.isLoaded()) {
            try {
                r.run();
            } catch (Error | Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        this.postReloadLock.lock();
        try {
            this.postReload.addLast(new PostReloadTask(label, r));
        } finally {
            this.postReloadLock.unlock();
        }
    }

    public void runPostReload() {
        this.runPostReload(null);
    }

    public void runPostReload(Runnable onComplete) {
        boolean shouldStart;
        this.postReloadLock.lock();
        try {
            if (onComplete != null) {
                this.postReloadCallbacks.add(onComplete);
            }
            // Only the first caller starts a drain. Later callers while it runs just register
            // their callback, which fires when the final batch completes.
            shouldStart = !this.postReloadRunning;
            if (shouldStart) {
                this.postReloadRunning = true;
                this.postReloadTiming = Timing.startup("后置计时");
            }
        } finally {
            this.postReloadLock.unlock();
        }
        if (!shouldStart) return;

        // The first batch runs on the caller's thread; any further batches run from the sync
        // scheduler one tick apart.
        this.runPostReloadBatch();
    }

    private void runPostReloadBatch() {
        List<PostReloadTask> run = new ArrayList<>(POST_RELOAD_BATCH_SIZE);
        List<Runnable> callbacks = null;
        Timing.StartupLog completedTiming = null;
        this.postReloadLock.lock();
        try {
            // For example, 70 queued tasks run as 32, 32 and then 6 over three consecutive ticks.
            final int limit = Math.min(this.postReload.size(), POST_RELOAD_BATCH_SIZE);
            for (int i = 0; i < limit; i++) {
                PostReloadTask task = this.postReload.pollFirst();
                if (task != null) run.add(task);
            }
            // This branch handles a drain started on an empty queue: it completes at once,
            // collecting the callbacks and the timing.
            if (run.isEmpty() && this.postReload.isEmpty()) {
                this.postReloadRunning = false;
                callbacks = Lists.newArrayList(this.postReloadCallbacks);
                this.postReloadCallbacks.clear();
                completedTiming = this.postReloadTiming;
                this.postReloadTiming = null;
            }
        } finally {
            this.postReloadLock.unlock();
        }
        // Tasks run outside the lock, and each one's elapsed nanoseconds are recorded under its
        // label.
        if (!run.isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Doing post-reload pass on " + run.size() + " skills.");
            run.forEach(task -> {
                if (task != null && task.runnable != null) {
                    long start = System.nanoTime();
                    try {
                        task.runnable.run();
                    } catch (Error | Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (this.postReloadTiming != null) {
                            this.postReloadTiming.record(task.label, System.nanoTime() - start);
                        }
                    }
                }
            });
        }
        this.postReloadLock.lock();
        try {
            // Tasks remain, either left over from the limit or added while this batch ran, so the
            // next batch is scheduled one tick later and completion is deferred.
            if (!this.postReload.isEmpty()) {
                Schedulers.sync().runLater(this::runPostReloadBatch, 1L);
                return;
            }
            // After the final non-empty batch, the callbacks and timing are taken here, because
            // the earlier branch only fires when nothing was polled.
            if (this.postReloadRunning) {
                this.postReloadRunning = false;
                if (callbacks == null) {
                    callbacks = Lists.newArrayList(this.postReloadCallbacks);
                    this.postReloadCallbacks.clear();
                }
                completedTiming = this.postReloadTiming;
                this.postReloadTiming = null;
            }
        } finally {
            this.postReloadLock.unlock();
        }
        // The summary is logged once per drain, grouped and limited to the top four entries.
        if (completedTiming != null) {
            MythicLogger.logReloadDetail(completedTiming.groupedTopSummary("后置热点", 4));
        }
        // Callbacks run once, outside the lock, after all queued tasks have finished.
        if (callbacks != null) {
            callbacks.forEach(r -> {
                if (r != null) {
                    try {
                        r.run();
                    } catch (Error | Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public void runSyncClock() {

    }

    public void runSavingClock() {
        this.executeSave();
    }

    public void runSkillClock() {
        // The pause flag is read here without loadingLock, so a toggle takes effect on the next
        // tick that sees it.
        if (this.reloadingPause) return;
        MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "Skill clock fired");
        TimingsHandler timings = this.getPlugin().getTimingsHandler();
        if (timings != null) {
            timings.markTotalNew();
            timings.markSkillsNew();
        }
        try {
            this.skillClockIteration++;
            // Timings are closed in the finally block, so a failing skill run still completes the
            // skills and total markers.
            this.getPlugin().getSkillManager().runTimerSkills(this.skillClockIteration);
        } finally {
            if (timings != null) {
                timings.markSkillsComplete();
                timings.markTotalComplete();
            }
        }
    }

    public void runSpawningClock() {
        if (this.reloadingPause) return;
        MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "Spawner clock fired");
        // In debug mode the spawner tick is skipped entirely, although the debug message above is
        // still logged.
        if (!this.getPlugin().getConfiguration().isDebugMode()) {
            TimingsHandler timings = this.getPlugin().getTimingsHandler();
            if (timings != null) {
                timings.markTotalNew();
                timings.markSpawnersNew();
            }
            try {
                this.getPlugin().getSpawnerManager().tickSpawnerClocks();
            } finally {
                if (timings != null) {
                    timings.markSpawnersComplete();
                    timings.markTotalComplete();
                }
            }
        }
    }

    public void runRandomSpawningClock() {
        if (this.reloadingPause) return;
        MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "Random Spawning clock fired");
        // The same debug-mode skip applies to random spawning.
        if (!this.getPlugin().getConfiguration().isDebugMode()) {
            TimingsHandler timings = this.getPlugin().getTimingsHandler();
            if (timings != null) {
                timings.markTotalNew();
                timings.markRandomSpawnersNew();
            }
            try {
                this.getPlugin().getRandomSpawningManager().spawnMobs();
            } finally {
                if (timings != null) {
                    timings.markRandomSpawnersComplete();
                    timings.markTotalComplete();
                }
            }
        }
    }

    public void runThreatClock() {
        if (this.reloadingPause) return;
        MythicLogger.debug(MythicLogger.DebugLevel.CLOCK, "Threat clock fired");
        TimingsHandler timings = this.getPlugin().getTimingsHandler();
        if (timings != null) {
            timings.markTotalNew();
            timings.markThreatTablesNew();
        }
        try {
            // Advances the threat table of each mob the mob manager reports as in combat, once per
            // 20-tick run.
            this.getPlugin().getMobManager().getMobsInCombat().forEach(am -> am.getThreatTable().tickThreat());
        } finally {
            if (timings != null) {
                timings.markThreatTablesComplete();
                timings.markTotalComplete();
            }
        }
    }

    public void runCleanupClock() {
    }

    private void executeSave() {
        this.getPlugin().getConfiguration().doClockSave();
    }

    public boolean isReloadingPause() {
        return this.reloadingPause;
    }

    /**
     * Pairs a deferred runnable with the label its duration is recorded under in the post-reload
     * timing.
     */
    private static class PostReloadTask {
        private final String label;
        private final Runnable runnable;

        private PostReloadTask(String label, Runnable runnable) {
            this.label = label;
            this.runnable = runnable;
        }
    }
}
