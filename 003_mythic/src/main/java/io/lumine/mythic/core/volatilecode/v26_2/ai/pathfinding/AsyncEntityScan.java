package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v26_2.VolatileWorldHandlerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;

/**
 * Offloads an entity-targeting scan onto the async pathfinding pool. The candidates collected off
 * the server thread are re-checked against the full targeting conditions in {@link #nearest}.
 */
public final class AsyncEntityScan {

    private AsyncEntityScan() {}

    /**
     * Counters are LongAdders because worker threads and the server thread update them at the same
     * time.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();

    /** Scans that could not be offloaded, leaving the caller to scan inline. */
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /** Extra room added around the scanned box. */
    private static final double MARGIN = 4.0D;

    /**
     * Whether a scan can be offloaded: async pathfinding is enabled, the async entity getter is
     * available and the server is not Folia.
     */
    public static boolean available() {
        return AsyncPathfinding.enabled() && VolatileWorldHandlerImpl.hasAsyncEntityGetter() && !ServerVersion.isFolia();
    }

    /**
     * An in-flight scan, remembering the level and the tick it was submitted in.
     */
    public static final class Job {
        /**
         * Job fields are written once on the worker; done is set last, after result, so a reader
         * that sees done also sees result.
         */
        final ServerLevel level;
        final int tick;
        volatile List<LivingEntity> result;
        volatile boolean done;

        Job(ServerLevel level, int tick) {
            this.level = level;
            this.tick = tick;
        }
    }

    /**
     * Start an async scan for living entities overlapping {@code box} (expanded by a small margin).
     *
     * @return the pending job, or {@code null} if it could not be started and the caller should
     *         run its scan inline this tick
     */
    static Job submit(Mob mob, AABB box, Predicate<LivingEntity> filter) {
        // When the pool is saturated the scan is not queued, and a null return tells the caller to
        // scan inline.
        if (AsyncPathfinding.saturated()) {
            SYNC_FALLBACK.increment();
            return null;
        }
        ServerLevel level = (ServerLevel) mob.level();
        LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
        if (getter == null) {
            SYNC_FALLBACK.increment();
            return null;
        }
        AABB scanBox = box.inflate(MARGIN);
        Job job = new Job(level, mob.tickCount);
        Runnable task = () -> {
            try {
                List<LivingEntity> out = new ArrayList<>();
                getter.get(scanBox, entity -> {
                    // The scanning mob itself and entities that are not living are skipped.
                    if (entity == mob || !(entity instanceof LivingEntity living)) return;
                    if (living.canBeSeenByAnyone() && filter.test(living)) out.add(living);
                });
                job.result = out;
                COMPLETED.increment();
            } catch (Throwable t) {
                FAILED.increment();
                MythicLogger.handleMinorError(t);
            } finally {
                // done is set even on failure, which leaves result null, and nearest then finds
                // nothing.
                job.done = true;
            }
        };
        try {
            AsyncPathfinding.submit(task);
        } catch (RejectedExecutionException ex) {
            SYNC_FALLBACK.increment();
            return null;
        }
        SUBMITTED.increment();
        return job;
    }

    /**
     * Nearest collected candidate that is still in the job's level, still overlaps {@code box} and
     * still passes {@code narrow} with fresh state.
     */
    static LivingEntity nearest(Job job, AABB box, TargetingConditions narrow, Mob mob, double x, double y, double z) {
        // A failed scan has a null result and yields no target.
        List<LivingEntity> found = job.result;
        if (found == null) return null;
        LivingEntity best = null;
        double bestSq = 0.0D;
        for (LivingEntity candidate : found) {
            double distSq = candidate.distanceToSqr(x, y, z);
            // Candidates no nearer than the current best are skipped before the costlier checks
            // run.
            if (best != null && distSq >= bestSq) continue;
            // Candidates may have moved or changed level since the scan, so level, box and
            // targeting are all tested again here.
            if (candidate.level() != job.level) continue;
            if (!box.intersects(candidate.getBoundingBox())) continue;
            if (!narrow.test(job.level, mob, candidate)) continue;
            best = candidate;
            bestSq = distSq;
        }
        return best;
    }
}
