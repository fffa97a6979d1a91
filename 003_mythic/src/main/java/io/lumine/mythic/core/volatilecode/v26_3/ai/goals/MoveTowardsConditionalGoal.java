/*
 * Moves a creature mob toward its current target while the target is alive, inside a configured
 * distance band, and passes optional Mythic skill conditions. The constructor reads speed (default
 * 1), minrange (default 0) and maxrange (default 32), plus two condition strings that the skill
 * manager turns into condition lists. create() hands the numbers to the inner goal, which reads
 * the condition lists from the outer instance. Once started, the goal repaths to the target every
 * 10 ticks.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Navigates directly towards the target of the mob.
 *
 * - speed
 * - minrange
 * - maxrange
 * - conditions
 */
@MythicAIGoal(name = "moveTowardsTargetConditional", aliases = "moveTowardsTargetCond", description = "Path to the current target")
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	private float minRange;
	private float maxRange;

	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;

	public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1);
		this.minRange = mlc.getFloat(new String[] { "minrange", "minr", "mr" }, 0);
		this.maxRange = mlc.getFloat(new String[] { "maxrange", "range", "r" }, 32);

		// Target conditions are tested against the mob and its Mythic target; the mob conditions
		// read below test the mob alone.
		String targetConditionString = mlc.getString(new String[] { "targetconditions", "conditions", "cond", "c" }, "null");
		if (targetConditionString != null) {
			this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		}

		String mobConditionString = mlc.getString(new String[] { "mobconditions", "mconditions", "mcond", "mc" }, "null");
		if (mobConditionString != null) {
			this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
		}
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(entity), this.speedModifier,
				this.minRange, this.maxRange);
	}

	public class PathfinderGoalMoveTowardsTargetIf extends Goal {
		private final PathfinderMob mob;
		private final double speedModifier;
		private final float minRange;
		private final float maxRange;
		/**
		 * Cached by canUse() and cleared by stop(); start() and tick() steer toward this entity.
		 */
		private LivingEntity target;
		private int repathDelay;

		public PathfinderGoalMoveTowardsTargetIf(PathfinderMob mob, double speedModifier, float minRange,
				float maxRange) {
			this.mob = mob;
			this.speedModifier = speedModifier;
			this.minRange = minRange;
			this.maxRange = maxRange;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE));
		}

		public boolean canUse() {
			this.target = this.mob.getTarget();
			if (this.target == null || !this.target.isAlive()) {
				return false;
			}

			double distSq = this.target.distanceToSqr(this.mob);
			// Compares squared distances, so no square root is needed: with minrange 0 and
			// maxrange 32, a target 40 blocks away gives 1600 > 1024 and the goal does not start.
			if (distSq < this.minRange * this.minRange || distSq > this.maxRange * this.maxRange) {
				return false;
			}

			return evaluateConditions();
		}

		public void start() {
			this.repathDelay = 10;
			this.mob.getNavigation().moveTo(this.target, this.speedModifier);
		}

		public void stop() {
			this.target = null;
			this.mob.getNavigation().stop();
		}

		public boolean requiresUpdateEveryTick() {
			return true;
		}

		/**
		 * Counts down from the 10 set in start(); on the tenth call moveTo is issued again so the
		 * path follows a moving target.
		 */
		public void tick() {
			if (--this.repathDelay > 0) {
				return;
			}

			this.repathDelay = 10;
			this.mob.getNavigation().moveTo(this.target, this.speedModifier);
		}

		/**
		 * Every condition in both lists must pass, and the first failure returns false. Any
		 * exception or error is printed, and the goal is then allowed to run.
		 */
		private boolean evaluateConditions() {
			if (targetConditions == null && mobConditions == null) {
				return true;
			}

			try {
				AbstractEntity target = entity.getTarget();

				if (target == null) {
					return false;
				}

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
			} catch (Exception | Error e) {
				e.printStackTrace();
				return true;
			}

			return true;
		}
	}

}
