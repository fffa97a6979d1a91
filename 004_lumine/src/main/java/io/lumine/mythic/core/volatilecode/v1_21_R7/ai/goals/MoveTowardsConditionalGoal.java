/*
 * Defines the moveTowardsTargetConditional AI goal: the net.minecraft move-towards-target goal
 * with an extra gate from Mythic skill conditions. The speed, maximum range and a condition string
 * are read once from the config line, and create() passes the speed and range to a new
 * PathfinderGoalMoveTowardsTargetIf. That goal's b() and c() first ask the superclass and only
 * then check the conditions against the Mythic entity's current target, so both starting and
 * continuing require every condition to pass.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMoveTowardsTarget;

@MythicAIGoal(name = "moveTowardsTargetConditional", aliases = { "moveTowardsTargetCond" }, description = "Path to the current target")
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speedModifier;
	private float maxRange;
	protected List<SkillCondition> targetConditions = null;

	public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1.0D);
		// Defaults are 1.0 for speed and 32 for range; keys are speed or s, and maxrange, range or
		// r.
		this.maxRange = mlc.getFloat(new String[] { "maxrange", "range", "r" }, 32.0F);

		// The conditions are parsed once here, and the resulting list is shared by every goal that
		// create() returns.
		String targetConditionString = mlc.getString(new String[] { "targetconditions", "conditions", "cond", "c" }, "null");

		if (targetConditionString != null)
			this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(entity), this.speedModifier, this.maxRange);
	}

	public class PathfinderGoalMoveTowardsTargetIf extends PathfinderGoalMoveTowardsTarget {
		public PathfinderGoalMoveTowardsTargetIf(EntityCreature mob, double speedModifier, float maxRange) {
			super(mob, speedModifier, maxRange);
		}

		@Override
		public boolean b() {
			// Conditions are checked only after super.b() returns true, so their cost is not paid
			// while the base goal already declines.
			if (super.b()) {
				return evaluateConditions();
			}
			return false;
		}

		@Override
		public boolean c() {
			if (super.c()) {
				return evaluateConditions();
			}
			return false;
		}

		private boolean evaluateConditions() {
			try {
				// The target is taken from the Mythic entity, not from the mob given to the
				// constructor. When there is no target, the goal neither starts nor continues.
				AbstractEntity target = MoveTowardsConditionalGoal.this.entity.getTarget();
				if (target == null) {
					return false;
				}
				// Conditions are checked in list order and the loop stops at the first failure; an
				// empty list passes.
				for (SkillCondition cond : MoveTowardsConditionalGoal.this.targetConditions) {
					if (!cond.evaluateToEntity(MoveTowardsConditionalGoal.this.entity, target)) {
						return false;
					}
				}
				return true;
			} catch (Exception|Error ex) {
				ex.printStackTrace();
			}
			return true;
		}
	}
}
