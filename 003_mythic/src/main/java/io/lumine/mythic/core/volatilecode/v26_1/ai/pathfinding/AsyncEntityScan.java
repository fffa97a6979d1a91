package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v26_1.VolatileWorldHandlerImpl;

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
 * Shared machinery for AI goals that scan for nearby entities off the server thread.
 * A job collects the living entities inside a padded box on a worker; the owning goal
 * re-checks the snapshot on the server thread before using it.
 */
public final class AsyncEntityScan {

    /**
     * Each submit call adds to exactly one of SUBMITTED or SYNC_FALLBACK. COMPLETED and FAILED
     * count task runs.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /**
     * Pads the caller's box so entities that move a little after the scan are still collected.
     * nearest re-checks against the unpadded box.
     */
    private static final double MARGIN = 4.0D;

    private AsyncEntityScan() {
    }

    /** One in-flight scan; the owning goal polls {@code done} through its normal tick. */
    public static final class Job {
        final ServerLevel level;
        final int tick;
        /**
         * Written on the worker before done. Both are volatile, so once done reads true the result
         * is visible. It stays null if the scan failed.
         */
        volatile List<LivingEntity> result;
        volatile boolean done;

        Job(ServerLevel level, int tick) {
            this.level = level;
            this.tick = tick;
        }
    }

    /**
     * Goals fall back to the vanilla scan when any of these conditions fails.
     */
    public static boolean available() {
        // Not used on Folia
        return AsyncPathfinding.enabled() && VolatileWorldHandlerImpl.hasAsyncEntityGetter() && !ServerVersion.isFolia();
    }

    /**
     * @param filter {@link Predicate} applied to each found entity.
     * @return a job, or null when the caller should scan synchronously right now.
     */
    static Job submit(Mob mob, AABB box, Predicate<LivingEntity> filter) {
        // When the pool is saturated, scan synchronously instead of queueing more work.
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
        // Stores the mob's tickCount so callers can measure the job's age in mob ticks.
        Job job = new Job(level, mob.tickCount);
        Runnable task = () -> {
            try {
                List<LivingEntity> out = new ArrayList<>();
                getter.get(scanBox, entity -> {
                    // Runs on the worker: the mob itself and entities no one can see are skipped.
                    // The caller's filter must tolerate being called off the server thread.
                    if (entity != mob && entity instanceof LivingEntity living && living.canBeSeenByAnyone()
                            && filter.test(living)) {
                        out.add(living);
                    }
                });
                job.result = out;
                COMPLETED.increment();
            } catch (Throwable t) {
                FAILED.increment();
                MythicLogger.handleMinorError(t);
            } finally {
                // Always released so the owner does not wait forever.
                job.done = true;
            }
        };
        try {
            AsyncPathfinding.submit(task);
        } catch (RejectedExecutionException ex) {
            // task rejected, do it sync
            SYNC_FALLBACK.increment();
            return null;
        }
        SUBMITTED.increment();
        return job;
    }

    /** The nearest snapshot entity that still passes the live {@link TargetingConditions}, or null. */
    static LivingEntity nearest(Job job, AABB box, TargetingConditions narrow, Mob mob, double x, double y, double z) {
        // Null means the worker failed.
        List<LivingEntity> found = job.result;
        if (found == null) {
            return null;
        }
        LivingEntity best = null;
        double bestSq = 0D;
        // Snapshot entities may have moved, died or changed level, so each one is re-checked here
        // on the server thread.
        for (LivingEntity candidate : found) {
            double distSq = candidate.distanceToSqr(x, y, z);
            // The distance test comes first, so the live checks run only for candidates that would
            // become the new best.
            if (best == null || distSq < bestSq) {
                if (candidate.level() == job.level // changed level since the snapshot
                        && box.intersects(candidate.getBoundingBox()) // moved away since the snapshot
                        && narrow.test(job.level, mob, candidate)) {
                    best = candidate;
                    bestSq = distSq;
                }
            }
        }
        return best;
    }
}
