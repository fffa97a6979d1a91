/*
 * Moves a mob toward its current target while the target is alive and its distance lies between a
 * minimum and a maximum range. The constructor stores both ranges squared; the inner goal compares
 * squared distances against them, starts navigation in start(), re-requests the path every 10
 * ticks, and drops out when the target changes or leaves the band.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
        name = "moveWithinDistanceOfTarget",
        aliases = "moveWithin",
        description = "Moves towards the target to be within a certain range"
)
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	private double minRangeSq;
	private double maxRangeSq;


	public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1D);
		// The range, r, distance and d aliases also set the minimum; defaults 10 and 32 square to
		// 100 and 1024.
		final double minRange = mlc.getDouble(new String[] { "minrange", "minrange", "range", "r", "distance", "d" }, 10);
		final double maxRange = mlc.getDouble(new String[] { "maxrange", "maxrange", "maxr" }, 32);
		minRangeSq = minRange * minRange;
		maxRangeSq = maxRange * maxRange;
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
	}

	public class MoveWithinDistanceOfTargetGoal extends Goal {

		private final PathfinderMob mob;
		@Nullable
		private LivingEntity target;
		private int repathDelay;

		public MoveWithinDistanceOfTargetGoal(PathfinderMob mob) {
			this.mob = mob;
			setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			target = mob.getTarget();
			return inRange();
		}

		@Override
		public boolean canContinueToUse() {
			// Identity comparison ends the goal when the mob switches targets, even if the new one
			// is in range.
			return target == mob.getTarget() && inRange();
		}

		@Override
		public void stop() {
			target = null;
			mob.getNavigation().stop();
		}

		@Override
		public void start() {
			repathDelay = 10;
			mob.getNavigation().moveTo(target, speedModifier);
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			// Counts down from the 10 set in start(), so navigation is re-issued every tenth tick
			// toward the target's current position.
			if (--repathDelay > 0) {
				return;
			}

			repathDelay = 10;
			mob.getNavigation().moveTo(target, speedModifier);
		}

		private boolean inRange() {
			if (target == null || !target.isAlive()) {
				return false;
			}
			final double distance = target.distanceToSqr(mob);
			// With defaults, a target 5 blocks away gives 25, below 100, so the goal does not run;
			// at 20 blocks, 400 lies inside the band.
			return distance >= minRangeSq && distance <= maxRangeSq;
		}
	}
}
