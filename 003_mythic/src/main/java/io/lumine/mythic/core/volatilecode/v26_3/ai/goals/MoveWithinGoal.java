/*
 * Moves a creature mob toward its target while the target is alive and its distance lies between a
 * minimum and a maximum. The ranges are squared once in the constructor, so every check compares
 * squared distances. The inner goal caches the target in canUse(), keeps running only while the
 * mob still has that same target in range, and repaths every 10 ticks.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Moves towards the target to be within a certain range
 *
 * - speed
 * - range
 * - minrange
 * - maxrange
 */
@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = { "moveWithin" }, description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	private double minRangeSq;
	private double maxRangeSq;

	public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1);
		// Min range also answers to "range", "r", "distance" and "d", with a default of 10, while
		// max range defaults to 32. With the defaults, a target 20 blocks away gives 400, inside
		// 100..1024, so the goal runs; at 5 blocks, 25 < 100 and it does not.
		final double minRange = mlc.getDouble(new String[] { "minrange", "minrange", "range", "r", "distance", "d" }, 10);
		final double maxRange = mlc.getDouble(new String[] { "maxrange", "maxrange", "maxr" }, 32);
		this.minRangeSq = minRange * minRange;
		this.maxRangeSq = maxRange * maxRange;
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
			this.setFlags(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			target = mob.getTarget();
			return inRange();
		}

		@Override
		public boolean canContinueToUse() {
			// Identity comparison: if the mob switches to another target, the goal ends, and the
			// next canUse() picks up the new one.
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
			double distance = this.target.distanceToSqr(mob);
			return distance >= minRangeSq && distance <= maxRangeSq;
		}
	}
}
