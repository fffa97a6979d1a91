package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_21_R5.VolatileWorldHandlerImpl;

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
 * Entity-scan counterpart of {@link AsyncPathFinder}: the living entities
 * inside a box around a mob are collected on a worker thread through the
 * level's entity getter, and {@link #nearest} then picks a target from that
 * list on the main thread, re-checking level, box and target condition.
 * <p>
 * Only used when async pathfinding is enabled, the entity getter is
 * available, and the server is not Folia.
 */
public final class AsyncEntityScan {

    /** Counters for submitted, completed and failed scans. */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    /** Scan not scheduled (saturated, no getter, or rejected); the caller runs its own scan. */
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /**
     * The query box is expanded by this much; {@link #nearest} refilters
     * against the exact box on the main thread.
     */
    private static final double MARGIN = 4.0;

    private AsyncEntityScan() {
    }

    /**
     * Written once by a worker and read on the main thread; result and done are volatile so the
     * main thread sees the list once done is true. The level and tick are recorded for the
     * staleness checks.
     */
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

    /**
     * Whether the async entity scan can be used: async pathfinding is enabled, the entity getter is available,
     * and the server is not Folia.
     */
    public static boolean available() {
        return AsyncPathfinding.enabled() && VolatileWorldHandlerImpl.hasAsyncEntityGetter()
            && !ServerVersion.isFolia();
    }

    /**
     * Queue the entity scan for {@code box}, keeping only entities that pass
     * {@code filter}. Returns {@code null} when the scan was not scheduled (saturated, no entity getter, or
     * rejected): the caller must run its ordinary main-thread scan that tick.
     */
    static Job submit(EntityInsentient entity, AxisAlignedBB box, Predicate<EntityLiving> filter) {
        // When the workers are saturated, no task is queued at all. The caller runs its
        // synchronous scan instead of piling up work.
        if (AsyncPathfinding.saturated()) {
            SYNC_FALLBACK.increment();
            return null;
        }
        WorldServer level = (WorldServer) entity.ai();
        LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
        if (getter == null) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // Query a slightly larger box; nearest() refilters against the exact one.
        AxisAlignedBB scanBox = box.g(MARGIN);
        // The job is stamped with the mob's current tick, so callers can compare it against
        // MAX_AGE later.
        Job job = new Job(level, entity.as);
        Runnable task = () -> {
            try {
                List<EntityLiving> out = new ArrayList<>();
                getter.a(scanBox, candidate -> {
                    // The mob itself and non-living entities are skipped, and so are entities for
                    // which eF() is false.
                    if (candidate == entity || !(candidate instanceof EntityLiving living) || !living.eF()) return;
                    if (filter.test(living)) out.add(living);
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
        } catch (RejectedExecutionException e) {
            SYNC_FALLBACK.increment();
            return null;
        }
        // Counted only after the executor has accepted the task; a rejection is counted as a
        // fallback instead.
        SUBMITTED.increment();
        return job;
    }

    /**
     * The nearest cached entity to ({@code x, y, z}) that is still in the
     * job's level, inside {@code box}, and passes {@code narrow}; all checked
     * on the main thread.
     */
    static EntityLiving nearest(Job job, AxisAlignedBB box, PathfinderTargetCondition narrow,
                                EntityInsentient caller, double x, double y, double z) {
        // A null result means the scan failed, so no target is picked.
        List<EntityLiving> found = job.result;
        if (found == null) return null;
        EntityLiving best = null;
        double bestSq = 0.0D;
        for (EntityLiving candidate : found) {
            double distSq = candidate.h(x, y, z);
            // Any candidate no closer than the current best is skipped before the costlier level,
            // box and condition checks run.
            if (best != null && distSq >= bestSq) continue;
            // Cheap checks first, the target condition last.
            if (candidate.ai() != job.level) continue;
            // This refilter against the exact box undoes the MARGIN expansion applied to the query
            // box in submit().
            if (!box.c(candidate.cV())) continue;
            if (!narrow.a(job.level, caller, candidate)) continue;
            best = candidate;
            bestSq = distSq;
        }
        return best;
    }
}
