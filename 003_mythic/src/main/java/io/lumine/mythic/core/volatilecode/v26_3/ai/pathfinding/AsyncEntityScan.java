package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v26_3.VolatileWorldHandlerImpl;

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
 * Off-thread entity scan for target goals.
 *
 * <p>A goal submits one {@link LevelEntityGetter#get} over an inflated search box to the shared worker.
 * The collected entities are then re-filtered on the main thread against their live position and the goal's
 * real search box, so the off-thread box is only ever a superset.
 *
 * <p>Callers treat a job that is too old or from another level as a miss and start a new scan.
 *
 * <p>Any failure falls back to the vanilla synchronous path: {@link #submit} returns {@code null} and the
 * goal's own {@code super.canUse()} is used.
 */
public final class AsyncEntityScan {

	public static final LongAdder SUBMITTED = new LongAdder();
	public static final LongAdder COMPLETED = new LongAdder();
	public static final LongAdder FAILED = new LongAdder();
	public static final LongAdder SYNC_FALLBACK = new LongAdder();

	/** Inflation of the off-thread box over the goal's search area. */
	private static final double MARGIN = 4.0D;

	private AsyncEntityScan() {}

	public static final class Job {

		/** The level whose get() this ran against - consumers re-check identity before use. */
		final ServerLevel level;
		final int tick;
		/** Collected nearby {@link LivingEntity}s, written by the worker. */
		volatile List<LivingEntity> result;
		/**
		 * Set last, in a finally block, so a reader that sees done also sees result; result stays
		 * null when the scan threw.
		 */
		volatile boolean done;

		Job(final ServerLevel level, final int tick) {

			this.level = level;
			this.tick = tick;
		}
	}

	public static boolean available() {

		// Folia is excluded, and the world handler must provide an entity getter usable
		// off-thread.
		return AsyncPathfinding.enabled() && VolatileWorldHandlerImpl.hasAsyncEntityGetter() && !ServerVersion.isFolia();
	}

	/**
	 * Submits an off-thread collection of every {@link LivingEntity} inside {@code box.inflate(MARGIN)} that
	 * passes {@code filter}. Returns {@code null} on fallback.
	 */
	static Job submit(final Mob mob, final AABB box, final Predicate<LivingEntity> filter) {

		if (AsyncPathfinding.saturated()) {
			SYNC_FALLBACK.increment();

			return null;
		}

		// The level is captured once so consumers can compare it with the mob's level when the
		// result arrives.
		final ServerLevel level = (ServerLevel) mob.level();
		final LevelEntityGetter<Entity> getter = VolatileWorldHandlerImpl.getEntityGetter(level);

		if (getter == null) {
			SYNC_FALLBACK.increment();

			return null;
		}

		final AABB scanBox = box.inflate(MARGIN);
		final Job job = new Job(level, mob.tickCount);
		final Runnable task = () -> {
			try {
				final List<LivingEntity> out = new ArrayList<>();
				getter.get(scanBox, e -> {
					// canBeSeenByAnyone and the filter run on the worker, so filters passed in
					// must tolerate being called off the main thread.
					if (e != mob && e instanceof LivingEntity living && living.canBeSeenByAnyone() && filter.test(living))
						out.add(living);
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

		// A rejected task counts as a fallback and returns null, making the caller run the vanilla
		// search.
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
	 * Nearest entity of {@code job} that is still inside {@code box}, in the job's level and passes
	 * {@code test.test(level, mob, entity)} - the same {@link TargetingConditions} check the goals run on the
	 * main thread. Returns {@code null} when the job has no result or nothing qualifies.
	 */
	static LivingEntity nearest(final Job job, final AABB box, final TargetingConditions test, final Mob mob, final double x, final double y, final double z) {

		final List<LivingEntity> found = job.result;

		if (found == null)
			return null;

		LivingEntity best = null;
		double bestDist = 0.0D;

		for (final LivingEntity e : found) {
			final double d = e.distanceToSqr(x, y, z);

			// Skipping farther candidates before the costlier level, box and targeting checks
			// keeps the scan cheap; ties keep the earlier entity.
			if (best != null && d >= bestDist)
				continue;
			else if (e.level() != job.level || !box.intersects(e.getBoundingBox()))
				continue;
			else if (test.test(job.level, mob, e)) {
				best = e;
				bestDist = d;
			}
		}

		return best;
	}
}
