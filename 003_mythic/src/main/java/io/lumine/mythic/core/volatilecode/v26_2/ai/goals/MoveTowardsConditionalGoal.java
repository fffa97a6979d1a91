/*
 * Walks a mob toward its current target when the target is alive, inside a distance band, and
 * passes configured skill conditions. The constructor reads speed, minimum and maximum range and
 * two condition strings; create() copies speed and ranges into the inner goal, which reads the
 * condition lists from the outer object. Once started, the inner goal sends navigation to the
 * target and repeats that every 10 ticks.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
		name = "moveTowardsTargetConditional",
		aliases = "moveTowardsTargetCond",
		description = "Path to the current target"
)
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speedModifier;
	private float minRange;
	private float maxRange;
	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;

	public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {

		super(entity, line, mlc);

		speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1D);
		minRange = mlc.getFloat(new String[] { "minrange", "minr", "mr" }, 0);
		// Defaults give a band from 0 to 32 blocks.
		maxRange = mlc.getFloat(new String[] { "maxrange", "range", "r" }, 32);

		String targetConditionString = mlc.getString(new String[] { "targetconditions", "conditions", "cond", "c" }, "null");
		if (targetConditionString != null) {
			targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		}

		String mobConditionString = mlc.getString(new String[] { "mobconditions", "mconditions", "mcond", "mc" }, "null");
		if (mobConditionString != null) {
			mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
		}
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new MoveTowardsConditionalGoal.PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(entity), speedModifier, minRange, maxRange);
	}

	public class PathfinderGoalMoveTowardsTargetIf extends Goal {
		private final PathfinderMob mob;
		private final double speedModifier;
		private final float minRange;
		private final float maxRange;
		private LivingEntity target;
		private int repathDelay;

		public PathfinderGoalMoveTowardsTargetIf(PathfinderMob mob, double speedModifier, float minRange, float maxRange) {
			this.mob = mob;
			this.speedModifier = speedModifier;
			this.minRange = minRange;
			this.maxRange = maxRange;
			setFlags(EnumSet.of(Goal.Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// The target is cached here for start() and tick(). canContinueToUse() is not
			// overridden, so the base Goal re-runs this check while active, and leaving the band
			// or failing a condition stops movement.
			target = mob.getTarget();
			if (target == null || !target.isAlive()) {
				return false;
			}

			double distSq = target.distanceToSqr(mob);
			// Squared distances avoid a square root: with ranges 0 and 32, a target 40 blocks away
			// gives 1600, above 1024, so the goal is not used.
			if (distSq < (double) (minRange * minRange) || distSq > (double) (maxRange * maxRange)) {
				return false;
			}
			return evaluateConditions();
		}

		@Override
		public void start() {
			repathDelay = 10;
			mob.getNavigation().moveTo(target, speedModifier);
		}

		@Override
		public void stop() {
			target = null;
			mob.getNavigation().stop();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			// Ticking on every game tick keeps the repath countdown measured in game ticks.
			return true;
		}

		@Override
		public void tick() {
			// start() sets the delay to 10 and each tick decrements it, so the path is
			// re-requested on the tenth tick and every tenth after, following a moving target.
			if (--repathDelay > 0) {
				return;
			}

			repathDelay = 10;
			mob.getNavigation().moveTo(target, speedModifier);
		}

		private boolean evaluateConditions() {
			if (targetConditions == null && mobConditions == null) return true;
			try {
				// This local reads the wrapped entity's target, not the cached native field. No
				// lists means a pass; otherwise target then mob conditions must all hold, and
				// exceptions or errors are printed and count as a pass.
				AbstractEntity target = entity.getTarget();
				if (target == null) return false;
				if (targetConditions != null) {
					for (SkillCondition cond : targetConditions) {
						if (!cond.evaluateToEntity(entity, target)) {
							return false;
						}
					}
				}
				if (mobConditions != null) {
					for (SkillCondition cond : mobConditions) {
						if (!cond.evaluateEntity(entity)) {
							return false;
						}
					}
				}
				return true;
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
			return true;

		}
	}
}
