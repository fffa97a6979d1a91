/*
 * Gathers living entities that match a filter inside a box on an AsyncPathfinding worker. submit
 * stores the mob's level and ai counter in a Job and queues a task that fills result and sets
 * done. nearest later filters that list on the caller's side.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_21_R1.VolatileWorldHandlerImpl;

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

public final class AsyncEntityScan {

    /**
     * Shared by all scans; LongAdder lets worker threads and callers increment them without
     * locking.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    private static final double MARGIN = 4.0D;

    private AsyncEntityScan() {
    }

    public static final class Job {
        final WorldServer level;
        final int tick;
        /**
         * Volatile because a worker writes them and the goal reads them; done is written last, in
         * finally, so a reader that sees done also sees result, which stays null if the task
         * threw.
         */
        volatile List<EntityLiving> result;
        volatile boolean done;

        Job(WorldServer level, int tick) {
            this.level = level;
            this.tick = tick;
        }
    }

    public static boolean available() {
        return AsyncPathfinding.enabled()
                && VolatileWorldHandlerImpl.hasAsyncEntityGetter()
                && !ServerVersion.isFolia();
    }

    /**
     * Returns null, after counting a sync fallback, when the pool is saturated, the level has no
     * getter, or the executor rejects the task; both goals then run their synchronous check.
     */
    static Job submit(EntityInsentient mob, AxisAlignedBB box, Predicate<EntityLiving> filter) {
        if (AsyncPathfinding.saturated()) {
            SYNC_FALLBACK.increment();
            return null;
        }

        WorldServer level = (WorldServer) mob.dO();
        LevelEntityGetter<net.minecraft.world.entity.Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
        if (getter == null) {
            SYNC_FALLBACK.increment();
            return null;
        }

        AxisAlignedBB scanBox = box.g(MARGIN);
        Job job = new Job(level, mob.ai);
        Runnable task = () -> {
            try {
                List<EntityLiving> out = new ArrayList<>();
                getter.a(scanBox, entity -> {
                    // The mob itself is skipped; eq() and the caller's filter run on the worker
                    // thread.
                    if (entity != mob && entity instanceof EntityLiving living
                            && living.eq() && filter.test(living)) {
                        out.add(living);
                    }
                });
                job.result = out;
                COMPLETED.increment();
            } catch (Throwable t) {
                FAILED.increment();
                MythicLogger.handleMinorError(t);
            } finally {
                job.done = true;
            }
        };

        try {
            AsyncPathfinding.submit(task);
        } catch (java.util.concurrent.RejectedExecutionException ex) {
            SYNC_FALLBACK.increment();
            return null;
        }
        SUBMITTED.increment();
        return job;
    }

    /**
     * Keeps the candidate with the smallest i(x, y, z) that is still in job.level, satisfies
     * box.c(candidate.cK()) and passes narrow; a null result list, left by a failed task, gives
     * null.
     */
    static EntityLiving nearest(Job job, AxisAlignedBB box, PathfinderTargetCondition narrow,
            EntityInsentient mob, double x, double y, double z) {
        List<EntityLiving> found = job.result;
        if (found == null) {
            return null;
        }
        EntityLiving best = null;
        double bestSq = 0.0D;
        for (EntityLiving candidate : found) {
            double distSq = candidate.i(x, y, z);
            // The distSq test comes first: with the best at 9.0, a candidate at 16.0 is skipped
            // before the level, box and narrow checks, while one at 4.0 is checked.
            if (best != null && distSq >= bestSq) {
                continue;
            }
            if (candidate.dO() != job.level || !box.c(candidate.cK())) {
                continue;
            }
            if (!narrow.a(mob, candidate)) {
                continue;
            }
            best = candidate;
            bestSq = distSq;
        }
        return best;
    }
}
