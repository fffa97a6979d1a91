package io.lumine.mythic.bukkit.clock;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;
import lombok.Setter;

/**
 * Measures how long the plugin's clocks spend on each kind of work, and counts what reloads scan.
 * <p>
 * Each section is opened with a markXNew and closed with the matching markXComplete on the same
 * thread; the time between the two is added to that section's total and its run count goes up by
 * one. Per-skill timings are only taken while the handler is enabled. Reload counts are always
 * kept.
 */
public class TimingsHandler {

    /**
     * Volatile, so a toggle from another thread is seen by the clock threads.
     */
    @Getter @Setter private volatile boolean enabled = false;

    private final Section total = new Section();
    private final Section skills = new Section();
    private final Section spawners = new Section();
    private final Section randomSpawners = new Section();
    private final Section threatTables = new Section();
    /**
     * A concurrent map, because skills may be timed on several threads at once.
     */
    private final Map<String, Section> skillTimings = Maps.newConcurrentMap();

    private final AtomicLong reloadFileCount = new AtomicLong();
    private final AtomicLong reloadNodeCount = new AtomicLong();
    private final AtomicLong reloadUnchangedFileCount = new AtomicLong();

    public void markTotalNew() {
        total.start();
    }

    public void markTotalComplete() {
        total.complete();
    }

    public void markSkillsNew() {
        skills.start();
    }

    public void markSkillsComplete() {
        skills.complete();
    }

    public void markSpawnersNew() {
        spawners.start();
    }

    public void markSpawnersComplete() {
        spawners.complete();
    }

    public void markRandomSpawnersNew() {
        randomSpawners.start();
    }

    public void markRandomSpawnersComplete() {
        randomSpawners.complete();
    }

    public void markThreatTablesNew() {
        threatTables.start();
    }

    public void markThreatTablesComplete() {
        threatTables.complete();
    }

    public void markSkillNew(String label) {
        // Neither start nor complete happens while disabled. A run started before disabling and
        // completed after it is not counted.
        if (!enabled || label == null) return;
        skillTimings.computeIfAbsent(label, k -> new Section()).start();
    }

    public void markSkillComplete(String label) {
        if (!enabled || label == null) return;
        Section section = skillTimings.get(label);
        // A label never started is ignored.
        if (section != null) section.complete();
    }

    /**
     * The counts are never reset here.
     */
    public void addReloadFileCount(int count) {
        reloadFileCount.addAndGet(count);
    }

    public void addReloadNodeCount(int count) {
        reloadNodeCount.addAndGet(count);
    }

    public void addReloadUnchangedFileCount(int count) {
        reloadUnchangedFileCount.addAndGet(count);
    }

    /**
     * One timed section. The start time is kept per thread, so sections opened on the main thread
     * and on async clocks do not overwrite each other. A complete without a start is ignored.
     */
    private static final class Section {
        private final ThreadLocal<Long> started = new ThreadLocal<>();
        private final AtomicLong nanos = new AtomicLong();
        private final AtomicLong runs = new AtomicLong();

        void start() {
            // A second start on the same thread before complete restarts the clock, so only the
            // last start counts.
            started.set(System.nanoTime());
        }

        void complete() {
            Long start = started.get();
            if (start == null) return;
            // Removed so that a repeated complete is ignored and the thread keeps no stale value.
            started.remove();
            nanos.addAndGet(System.nanoTime() - start);
            runs.incrementAndGet();
        }
    }
}
