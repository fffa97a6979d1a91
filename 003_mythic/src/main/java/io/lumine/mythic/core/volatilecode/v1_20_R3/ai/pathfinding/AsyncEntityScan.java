package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_20_R3.VolatileWorldHandlerImpl;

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
 * Off-thread entity candidate scan for the pathfinding targeting goals (avoid/nearest
 * target). Collects every living entity intersecting a slightly expanded search box on a worker
 * via the async entity getter.
 *
 * <p>The expansion only widens the query box; callers re-run the sync narrow test
 * ({@link #nearest}). Goals fall back to their synchronous scan when {@link #available()} is
 * false - async pathfinding disabled, the async entity getter missing, or Folia.
 */
public final class AsyncEntityScan {

    /**
     * Counters are shared across all mobs and threads, hence LongAdder.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /** Amount the query box is widened by; the sync narrow pass re-checks the exact box. */
    private static final double MARGIN = 4.0;

    private AsyncEntityScan() {}

    /** One off-thread scan. Goals keep it until it is done, then either apply or rescan. */
    public static final class Job {

        /** Level the scan ran against - a cross-dimension persist must rescan, not apply. */
        final WorldServer level;
        /** Mob tick the scan was submitted on - used for the max-age staleness bound. */
        final int tick;
        /** Candidates in the scanned box; null while pending or after a failed scan. */
        volatile List<EntityLiving> result;
        /** Completion flag - volatile publication for the request/tick handoff. */
        volatile boolean done;

        Job(WorldServer level, int tick) {
            this.level = level;
            this.tick = tick;
        }
    }

    /** Whether the async scan can run at all (see class doc): flag on, impl present, not Folia. */
    public static boolean available() {
        return AsyncPathfinding.enabled() && VolatileWorldHandlerImpl.hasAsyncEntityGetter()
                && !ServerVersion.isFolia();
    }

    /**
     * Submits an async scan for living entities in {@code box}, filtered by {@code filter}
     * (run on the worker). Returns null - and counts a sync fallback - when the worker is
     * saturated ({@link AsyncPathfinding#saturated()}), no entity getter is present, or the
     * task is rejected.
     */
    static Job submit(EntityInsentient mob, AxisAlignedBB box, Predicate<EntityLiving> filter) {
        if (AsyncPathfinding.saturated()) {
            SYNC_FALLBACK.increment();
            return null;
        }
        WorldServer level = (WorldServer) mob.dM();
        LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
        if (getter == null) {
            SYNC_FALLBACK.increment();
            return null;
        }

        // Widening by MARGIN 4.0 turns a 10-block-wide box into 18 blocks; nearest re-checks the
        // exact box.
        AxisAlignedBB scanBox = box.g(MARGIN);
        Job job = new Job(level, mob.ah);
        Runnable task = () -> {
            try {
                List<EntityLiving> out = new ArrayList<>();
                getter.a(scanBox, entity -> {
                    // The mob itself and entities failing ep() are excluded before the filter
                    // runs.
                    if (entity != mob && entity instanceof EntityLiving living
                            && living.ep() && filter.test(living)) {
                        out.add(living);
                    }
                });
                // result is written before done in finally, so a reader that sees done also sees
                // the result, or null on failure.
                job.result = out;
                COMPLETED.increment();
            } catch (Throwable t) {
                FAILED.increment();
                MythicLogger.handleMinorError(t);
            } finally {
                // done is set even on failure so the goal does not wait until MAX_AGE.
                job.done = true;
            }
        };

        try {
            AsyncPathfinding.submit(task);
        } catch (RejectedExecutionException ex) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // SUBMITTED is counted only after the executor accepts the task.
        SUBMITTED.increment();
        return job;
    }

    /**
     * Sync-side completion: nearest candidate from a finished scan that is still in the scanned
     * level and box and passes the narrow test (at sync time - mob state may have changed since
     * the scan). Null if no candidate qualifies.
     */
    static EntityLiving nearest(Job job, AxisAlignedBB box, PathfinderTargetCondition narrow, EntityInsentient mob,
            double x, double y, double z) {
        List<EntityLiving> found = job.result;
        if (found == null) {
            return null;
        }
        EntityLiving best = null;
        double bestDistSq = 0.0;
        for (EntityLiving candidate : found) {
            double distSq = candidate.i(x, y, z);
            // Distance is checked first so the costlier box and narrow tests run only on
            // candidates that could win.
            if (best != null && distSq >= bestDistSq) {
                continue;
            }
            // Skip candidates that changed level or left the exact box since the scan.
            if (candidate.dM() != job.level || !box.c(candidate.cH())) {
                continue;
            }
            if (!narrow.a(mob, candidate)) {
                continue;
            }
            best = candidate;
            bestDistSq = distSq;
        }
        return best;
    }
}
