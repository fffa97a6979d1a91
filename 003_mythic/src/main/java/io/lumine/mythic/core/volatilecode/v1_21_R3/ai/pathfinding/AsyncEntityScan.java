package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_21_R3.VolatileWorldHandlerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Predicate;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AxisAlignedBB;

/**
 * One-shot async nearby-entity scan shared by the async AI goals.
 *
 * <p>A worker thread collects living entities inside the search box grown by
 * {@link #MARGIN} (the broad phase). On the main thread, {@link #nearest} re-checks
 * each candidate against the unmargined box ({@link AxisAlignedBB#c}) and the
 * {@link PathfinderTargetCondition} before picking the closest one (the narrow phase).</p>
 */
public final class AsyncEntityScan {

    /**
     * Counters bumped from the main thread and from workers, hence LongAdder.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /** Blocks the scan box is grown by, to allow for movement before the result is used. */
    private static final double MARGIN = 4.0;

    private AsyncEntityScan() {
    }

    /**
     * On Folia this is never true, whatever the config says.
     */
    public static boolean available() {
        return AsyncPathfinding.enabled()
                && VolatileWorldHandlerImpl.hasAsyncEntityGetter()
                && !ServerVersion.isFolia();
    }

    public static final class Job {
        /**
         * The level is recorded at submit time so the narrow phase can reject results from a level
         * the mob has left.
         */
        final WorldServer level;
        final int tick;
        /** Null until the worker publishes the snapshot — treat as "not found". */
        volatile List<EntityLiving> result;
        /**
         * Volatile so the worker's write of result happens-before any read that sees done as true.
         */
        volatile boolean done;

        Job(WorldServer level, int tick) {
            this.level = level;
            this.tick = tick;
        }
    }

    /**
     * Submits an off-thread scan. Returns a {@link Job} to poll next tick, or
     * {@code null} when the scan can't be queued — the caller then runs its
     * synchronous vanilla scan instead.
     */
    static Job submit(EntityInsentient mob, AxisAlignedBB box, Predicate<EntityLiving> filter) {
        // When the pool is saturated the scan is not queued; a null return makes the caller scan
        // synchronously.
        if (AsyncPathfinding.saturated()) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // The cast assumes the mob is in a server level.
        WorldServer level = (WorldServer) mob.dV();
        LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
        if (getter == null) {
            SYNC_FALLBACK.increment();
            return null;
        }

        // Example: with the avoid goal's reach of 8, the box spans 16 by 6 by 16 blocks, and the
        // 4-block margin on every side makes it 24 by 14 by 24.
        AxisAlignedBB scanBox = box.g(MARGIN); // g(double) returns a new, inflated box
        // The tick is taken from the mob's counter, which is the same one the goals compare with
        // MAX_AGE.
        Job job = new Job(level, mob.af);

        Runnable task = () -> {
            try {
                List<EntityLiving> out = new ArrayList<>();
                // The querying mob itself is skipped, only living entities are kept,
                // and the goal's predicate decides the rest.
                getter.a(scanBox, entity -> {
                    if (entity == mob || !(entity instanceof EntityLiving living))
                        return;
                    // Only entities that pass the liveness check are tested against the filter.
                    // The filter runs on the worker thread, so it must not touch state that is
                    // confined to the main thread.
                    if (living.ex() && filter.test(living))
                        out.add(living);
                });
                job.result = out;
                COMPLETED.increment();
            } catch (Throwable t) {
                FAILED.increment();
                MythicLogger.handleMinorError(t);
            } finally {
                // Set last, so a result written above is visible once done is true;
                // after a failure the result stays null.
                job.done = true;
            }
        };

        // A rejected task falls back to the synchronous scan.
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
     * Server-thread narrowing pass: returns the candidate closest to (x, y, z) that is
     * still in the job's level, inside the unmargined box and accepted by {@code narrow}.
     */
    static EntityLiving nearest(Job job, AxisAlignedBB box, PathfinderTargetCondition narrow,
                                EntityInsentient mob, double x, double y, double z) {
        // A null result means the job failed, and it is treated the same as finding nothing.
        List<EntityLiving> found = job.result;
        if (found == null)
            return null;

        EntityLiving best = null;
        double bestSq = 0;
        for (EntityLiving candidate : found) {
            double distSq = candidate.i(x, y, z);
            // Example: when the best candidate so far is at distSq 9, a candidate at 16 is skipped
            // before its costlier checks run.
            if (best != null && distSq >= bestSq)
                continue; // not nearer than the current best, so the condition check is skipped
            // The level is compared by identity, and the box check uses the unmargined box, so
            // candidates that were only inside the margin drop out here.
            if (candidate.dV() != job.level || !box.c(candidate.cR()))
                continue; // moved out of the box or into another level since the scan
            if (!narrow.a(job.level, mob, candidate))
                continue;
            best = candidate;
            bestSq = distSq;
        }
        return best;
    }
}
