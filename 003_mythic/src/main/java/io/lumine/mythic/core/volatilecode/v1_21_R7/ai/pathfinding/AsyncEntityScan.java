package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_21_R7.VolatileWorldHandlerImpl;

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
 * Shared async candidate gathering for the off-thread goal scans
 * ({@link AsyncNearestAttackableTargetGoal},
 * {@link AsyncAvoidEntityGoal}). {@link #submit} collects the living entities
 * in a box that pass the caller's wide predicate on a worker, using the entity
 * getter from {@link VolatileWorldHandlerImpl#getEntityGetter}. The main thread
 * only picks from the result and re-applies the narrow test at pick time.
 * Callers fall back to the vanilla scan whenever a scan cannot be submitted.
 */
public final class AsyncEntityScan {

    /** Scan counters, mirroring {@link AsyncPathfinding}'s. */
    public static final LongAdder SUBMITTED = new LongAdder();
    /**
     * Each counter is incremented once per scan. Every submitted scan ends as COMPLETED or FAILED;
     * SYNC_FALLBACK counts submits that were refused.
     */
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /** The narrow distance stage is re-applied at pick time against the mob's
     *  live position; widening the scan box by this much absorbs the movement
     *  of the mob between submit and collect.
     */
    private static final double MARGIN = 4.0;

    /** One in-flight scan. Volatile fields: written on the worker, read on main. */
    public static final class Job {
        final WorldServer level;
        final int tick;
        volatile List<EntityLiving> result;
        volatile boolean done;

        Job(WorldServer level, int tick) {
            this.level = level;
            this.tick = tick;
        }
    }

    private AsyncEntityScan() {
    }

    /**
     * Async scans are never used on Folia or when no async entity getter exists.
     */
    public static boolean available() {
        return AsyncPathfinding.enabled() && VolatileWorldHandlerImpl.hasAsyncEntityGetter()
                && !ServerVersion.isFolia();
    }

    /**
     * Fires a scan for living entities other than {@code mob} that pass
     * {@code filter}, inside {@code box} grown by {@link AsyncEntityScan#MARGIN}.
     * Returns {@code null} when the pool is saturated, no entity getter is
     * available, or the worker cannot take the task — the caller then runs its
     * vanilla scan.
     */
    static Job submit(EntityInsentient mob, AxisAlignedBB box, Predicate<EntityLiving> filter) {
        if (AsyncPathfinding.saturated()) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // The level is captured on the main thread, so the worker never reads the mob's current
        // level.
        WorldServer level = (WorldServer) mob.ao();
        LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
        if (getter == null) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // Example: a 16-block avoid box, grown by 4 on every side, is scanned as 24 blocks wide
        // horizontally.
        AxisAlignedBB scanBox = box.g(MARGIN);
        // The job is stamped with the mob's tick counter, which callers use for the MAX_AGE check.
        Job job = new Job(level, mob.at);
        Runnable task = () -> {
            try {
                List<EntityLiving> out = new ArrayList<>();
                getter.a(scanBox, entity -> {
                    // The mob itself and entities failing the eT check are excluded on the worker.
                    if (entity != mob && entity instanceof EntityLiving living && living.eT()
                            && filter.test(living)) out.add(living);
                });
                // The result is published before done is set, so main sees a complete list once
                // done reads true.
                job.result = out;
                COMPLETED.increment();
            } catch (Throwable t) {
                FAILED.increment();
                MythicLogger.handleMinorError(t);
            } finally {
                // done is set on both success and failure, so callers never wait forever.
                job.done = true;
            }
        };
        try {
            AsyncPathfinding.submit(task);
        } catch (RejectedExecutionException ex) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // Counted only after the pool has accepted the task.
        SUBMITTED.increment();
        return job;
    }

    /**
     * Main-side pick from the set gathered by {@code job}: the candidate
     * nearest to ({@code x}, {@code y}, {@code z}) that is still in the job's
     * level, inside {@code box} and passes {@code narrow} for {@code mob}.
     *
     * @return the nearest candidate satisfying {@code narrow}, or {@code null}
     *     if there is none
     */
    static EntityLiving nearest(Job job, AxisAlignedBB box, PathfinderTargetCondition narrow,
                                EntityInsentient mob, double x, double y, double z) {
        List<EntityLiving> found = job.result;
        if (found == null) return null;
        EntityLiving best = null;
        // bestSq is only read after best is set, so its starting value has no effect.
        double bestSq = 0;
        for (EntityLiving candidate : found) {
            double distSq = candidate.h(x, y, z);
            // The cheap distance comparison runs before the costlier validity checks.
            if (best == null || distSq < bestSq)
                // The candidate may have moved or changed level since the scan.
                if (candidate.ao() == job.level
                        && box.c(candidate.dj())
                        && narrow.a(job.level, mob, candidate)) {
                    best = candidate;
                    bestSq = distSq;
                }
        }
        return best;
    }
}
