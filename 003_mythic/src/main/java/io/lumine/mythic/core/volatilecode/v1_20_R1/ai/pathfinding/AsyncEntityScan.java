package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_20_R1.VolatileWorldHandlerImpl;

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
 * Target acquisition for the selector goals: the nearby-entity scan runs on the shared async worker pool
 * and its result is validated and collected on the tick thread.
 *
 * <p>Entity data read off-thread is only used to build a candidate list; the final pick is re-checked
 * on the tick thread with the goal's {@link PathfinderTargetCondition}.
 */
public final class AsyncEntityScan {

    /**
     * Submitted scans.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    /**
     * Scans that finished.
     */
    public static final LongAdder COMPLETED = new LongAdder();
    /**
     * Scans that threw.
     */
    public static final LongAdder FAILED = new LongAdder();
    /**
     * Scans not submitted (unmapped entity getter, saturated or rejecting pool).
     */
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /**
     * Padding added to the scan box.
     */
    private static final double MARGIN = 4.0;

    /**
     * Static helpers only.
     */
    private AsyncEntityScan() {
    }

    /**
     * One pending scan. The worker writes {@link #result} before setting {@link #done}.
     */
    public static final class Job {
        /**
         * Level and tick at submission, used by callers to reject results that are stale or from
         * another level.
         */
        final WorldServer level;
        final int tick;
        /**
         * Living entities in the box that passed the filter, in scan order.
         */
        volatile List<EntityLiving> result;
        /**
         * Volatile so the tick thread sees result once done reads true; result stays null when the
         * scan threw.
         */
        volatile boolean done;

        Job(WorldServer level, int tick) {
            this.level = level;
            this.tick = tick;
        }
    }

    /**
     * Whether async acquisition is wired up for this server.
     */
    public static boolean available() {
        // Folia is excluded even when the rest is wired up.
        return AsyncPathfinding.enabled() && VolatileWorldHandlerImpl.hasAsyncEntityGetter()
                && !ServerVersion.isFolia();
    }

    /**
     * Submits a scan of the entities overlapping {@code box}. Returns {@code null} when the pool is saturated
     * or rejects the task, or the entity getter is unavailable — the caller must then fall back to the
     * synchronous scan. {@code filter} runs off-thread.
     */
    static Job submit(EntityInsentient mob, AxisAlignedBB box, Predicate<EntityLiving> filter) {
        // The saturation check comes first so a busy pool costs no entity-getter lookup.
        if (AsyncPathfinding.saturated()) {
            SYNC_FALLBACK.increment();
            return null;
        }
        WorldServer level = (WorldServer) mob.dI();
        LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
        if (getter == null) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // The scan box is widened by MARGIN, e.g. a 16-wide box becomes 24 wide, because entities
        // may move before collection; nearest re-checks against the unpadded box.
        AxisAlignedBB scanBox = box.g(MARGIN);
        Job job = new Job(level, mob.ag);
        Runnable task = () -> {
            try {
                List<EntityLiving> out = new ArrayList<>();
                getter.a(scanBox, entity -> {
                    // The mob itself is never a candidate; the el() check runs before the caller's
                    // filter.
                    if (entity != mob
                            && entity instanceof EntityLiving living
                            && living.el()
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
                // done is set in finally, so a throwing scan still completes with a null result
                // instead of hanging until MAX_AGE.
                job.done = true;
            }
        };
        try {
            AsyncPathfinding.submit(task);
        } catch (RejectedExecutionException ex) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // Counted only after the pool accepted the task.
        SUBMITTED.increment();
        return job;
    }

    /**
     * Picks, on the tick thread, the nearest candidate from a completed scan that is still in the job's
     * level, inside {@code box} and accepted by {@code narrow}.
     *
     * @return the nearest valid target, or {@code null} if none survives validation
     */
    static EntityLiving nearest(Job job, AxisAlignedBB box,
            PathfinderTargetCondition narrow, EntityInsentient mob, double x, double y, double z) {
        List<EntityLiving> found = job.result;
        if (found == null) {
            return null;
        }
        EntityLiving best = null;
        double bestSq = 0.0;
        // Candidates may have changed since the scan, so level, box and condition are all
        // re-checked here on the tick thread.
        for (EntityLiving candidate : found) {
            double distSq = candidate.i(x, y, z);
            // The distance test runs first as the cheapest reject; ties keep the earlier candidate
            // in scan order.
            if ((best != null && distSq >= bestSq)
                    || candidate.dI() != job.level
                    || !box.c(candidate.cE())
                    || !narrow.a(mob, candidate)) {
                continue;
            }
            best = candidate;
            bestSq = distSq;
        }
        return best;
    }
}
