package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_21_R4.VolatileWorldHandlerImpl;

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
 * Shared async entity-selection plumbing for the targeting/fleeing goals.
 *
 * <p>The candidate list is gathered off-thread from the level's entity getter inside a slightly
 * enlarged box, then narrowed with the box and target condition back on the server thread.
 */
public final class AsyncEntityScan {

    /**
     * Counters that the async scans increment; nothing in this class reads them.
     */
    public static final LongAdder SUBMITTED = new LongAdder();
    public static final LongAdder COMPLETED = new LongAdder();
    public static final LongAdder FAILED = new LongAdder();
    public static final LongAdder SYNC_FALLBACK = new LongAdder();

    /** Extra room added on every side of the scan box. */
    private static final double MARGIN = 4.0;

    private AsyncEntityScan() {
    }

	/**
	 * A search in flight. The scan thread writes {@link #result} and then sets {@link #done}.
	 */
	public static final class Job {
		/**
		 * Set once on the server thread before submit, so the worker and the reader both see them
		 * through the job.
		 */
		final WorldServer level;
		final int tick;
        volatile List<EntityLiving> result;
        /**
         * done is written last, in finally, so a reader that sees done == true also sees result,
         * which is null when the scan threw.
         */
        volatile boolean done;

		Job(WorldServer level, int tick) {
			this.level = level;
			this.tick = tick;
		}
	}

    /**
     * Scans run off-thread only when async pathfinding is on, an entity getter is available and
     * the server is not Folia.
     */
    public static boolean available() {
        return AsyncPathfinding.enabled()
                && VolatileWorldHandlerImpl.hasAsyncEntityGetter()
                && !ServerVersion.isFolia();
    }

    /**
     * Submits a search for entities inside {@code box} accepted by {@code filter}, or returns
     * {@code null} when the pool is saturated, the world cannot be queried off-thread or the task
     * is rejected.
     */
	static Job submit(EntityInsentient mob, AxisAlignedBB box, Predicate<EntityLiving> filter) {
        if (AsyncPathfinding.saturated()) {
            SYNC_FALLBACK.increment();
            return null;
        }
		WorldServer level = (WorldServer) mob.dV();
		LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
        if (getter == null) {
            SYNC_FALLBACK.increment();
            return null;
        }
		// The box is grown by MARGIN (4.0) on every side; nearest narrows again with the original
		// box, so entities that moved in during the scan are not lost.
		AxisAlignedBB scanBox = box.g(MARGIN);
		Job job = new Job(level, mob.af);

        Runnable task = () -> {
            try {
                List<EntityLiving> out = new ArrayList<>();
				getter.a(scanBox, entity -> {
					// Skips the mob itself and any entity for which eA() is false.
					if (entity != mob && entity instanceof EntityLiving living
                            && living.eA() && filter.test(living)) out.add(living);
                });
                job.result = out;
                COMPLETED.increment();
            } catch (Throwable t) {
                FAILED.increment();
                MythicLogger.handleMinorError(t);
                return;
            } finally {
                job.done = true;
            }
        };
        try {
            AsyncPathfinding.submit(task);
        } catch (java.util.concurrent.RejectedExecutionException ex) {
            // the executor refused the task: fall back to the synchronous search
            SYNC_FALLBACK.increment();
            return null;
        }
        SUBMITTED.increment();
        return job;
	}

    /**
     * The nearest candidate of a finished job that is still in the job's level, inside
     * {@code box} and accepted by {@code narrow}. Must be called from the server thread.
     */
	static EntityLiving nearest(Job job, AxisAlignedBB box, PathfinderTargetCondition narrow, EntityInsentient mob,
                               double x, double y, double z) {
        // A null result means the scan failed; no candidate is returned.
        List<EntityLiving> found = job.result;
        if (found == null) return null;
        EntityLiving best = null;
        double bestSq = 0;
        for (EntityLiving candidate : found) {
            double distSq = candidate.h(x, y, z);
            // Distance is checked first, so the box and condition tests run only for candidates
            // that would beat the current best.
            if (best != null && distSq >= bestSq) continue;
			// A candidate may have changed level or left the box after the scan, so both are
			// checked again here.
			if (candidate.dV() != job.level || !box.c(candidate.cR())) continue;
			if (!narrow.a(job.level, mob, candidate)) continue;
            best = candidate;
            bestSq = distSq;
        }
        return best;
    }
}
