package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_21_R6.VolatileWorldHandlerImpl;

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
 * Collects nearby entities off the main thread, for the async
 * target-selector goals.
 */
public final class AsyncEntityScan {

	/**
	 * Counters for monitoring only; LongAdder keeps increments from worker threads cheap.
	 */
	public static final LongAdder SUBMITTED = new LongAdder();
	public static final LongAdder COMPLETED = new LongAdder();
	public static final LongAdder FAILED = new LongAdder();
	/** Times a scan had to run synchronously instead (saturation, no entity getter or a refused submit). */
	public static final LongAdder SYNC_FALLBACK = new LongAdder();

	/** Padding added on each side of the requested box for the off-thread scan. */
	private static final double MARGIN = 4.0D;

	private AsyncEntityScan() {
	}

	/** Handle to a pending scan, evaluated by the owning goal on a later tick. */
	public static final class Job {

		final WorldServer level;
		/**
		 * The tick is taken from the mob at submit time and is compared by the goals against
		 * MAX_AGE.
		 */
		final int tick;
		/**
		 * These fields are volatile because the worker writes them and the tick thread reads them;
		 * result is written before done, so a reader that sees done also sees the result.
		 */
		volatile List<EntityLiving> result;
		volatile boolean done;

		Job(WorldServer level, int tick) {
			this.level = level;
			this.tick = tick;
		}
	}

	/** True when off-thread scans can run: the toggle is on, a thread-safe entity getter exists and the server isn't Folia. */
	public static boolean available() {
		return AsyncPathfinding.enabled()
			&& VolatileWorldHandlerImpl.hasAsyncEntityGetter()
			&& !ServerVersion.isFolia();
	}

	/**
	 * Submits a scan of {@code box} for entities matching {@code filter} and
	 * {@link EntityLiving#eO}.
	 *
	 * @return the job, or {@code null} when the scan should instead run
	 *         synchronously (saturation, no thread-safe getter, or a refused submit).
	 */
	static Job submit(EntityInsentient mob, AxisAlignedBB box, Predicate<EntityLiving> filter) {
		if (AsyncPathfinding.saturated()) {
			SYNC_FALLBACK.increment();
			return null;
		}
		// The cast assumes server-side mobs, since only a WorldServer has an entity getter.
		WorldServer level = (WorldServer) mob.an();
		LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);
		if (getter == null) {
			SYNC_FALLBACK.increment();
			return null;
		}

		AxisAlignedBB scanBox = box.g(MARGIN);
		Job job = new Job(level, mob.at);
		Runnable task = () -> {
			try {
				List<EntityLiving> out = new ArrayList<>();
				getter.a(scanBox, entity -> {
					// The mob itself and dead or removed entities are skipped before the caller's
					// filter runs.
					if (entity == mob || !(entity instanceof EntityLiving living) || !living.eO())
						return;
					if (!filter.test(living))
						return;
					out.add(living);
				});
				job.result = out;
				COMPLETED.increment();
			} catch (Throwable t) {
				FAILED.increment();
				MythicLogger.handleMinorError(t);
			} finally {
				// done is set in every case, so a goal waiting on this job always sees it finish
				// or go stale.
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
	 * Nearest candidate inside {@code box} that passes {@code narrow}; on ties the
	 * first one found wins.
	 */
	static EntityLiving nearest(Job job, AxisAlignedBB box, PathfinderTargetCondition narrow, EntityInsentient mob, double x, double y, double z) {
		List<EntityLiving> found = job.result;
		if (found == null)
			return null;
		EntityLiving best = null;
		double bestSq = 0;
		for (EntityLiving candidate : found) {
			// Distances are measured from the origin passed by the caller.
			double distSq = candidate.h(x, y, z);
			// The cheap distance test runs first so the costlier checks only run for candidates
			// closer than the best so far.
			if (best != null && distSq >= bestSq)
				continue;
			// Re-check level and containment now, since entities may have changed
			// level or moved while the scan ran.
			if (candidate.an() != job.level || !box.c(candidate.de()))
				continue;
			if (!narrow.a(job.level, mob, candidate))
				continue;
			best = candidate;
			bestSq = distSq;
		}
		return best;
	}
}
