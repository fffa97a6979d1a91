/*
 * Builds a goal that moves a creature toward its current target, like the server's
 * MoveTowardsTargetGoal, but only while a list of skill conditions holds for that target. The
 * constructor reads speed, maximum range and a condition string, and turns the string into
 * conditions through the skill manager. Both start checks run the base check first and call
 * evaluateConditions only when it passes, so conditions are never evaluated for a goal the base
 * rejects.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
	name="moveTowardsTargetConditional",
	aliases="moveTowardsTargetCond",
	description="Path to the current target"
)
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speedModifier;
	private float maxRange;
	protected List<SkillCondition> targetConditions = null;
	
    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

		// Speed defaults to 1.0 and range to 32, and both are handed to the base goal in create().
		this.speedModifier = mlc.getDouble(new String[] {"speed", "s" }, 1.0);
		this.maxRange = mlc.getFloat(new String[] {"maxrange", "range", "r"}, 32f);

		// targetconditions
		String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
		if(targetConditionString != null) {
			targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		}
	}

    @Override
    public boolean isValid() {
    	return this.entity.isCreature();
    }

	@Override
	public Goal create() {
		return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(entity), speedModifier, maxRange);
	}

	public class PathfinderGoalMoveTowardsTargetIf extends net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal {

		public PathfinderGoalMoveTowardsTargetIf(PathfinderMob entitycreature, double speedModifier, float maxRange) {
			super(entitycreature, speedModifier, maxRange);
		}

		@Override
		public boolean a() {
			boolean bool = super.a();

			if(bool) {
				return evaluateConditions();
			}

			return false;
		}

		@Override // copy of a()
		public boolean canUse() {
			boolean bool = super.canUse();

			if(bool) {
				return evaluateConditions();
			}

			return false;
		}

		/**
		 * Checks use the target known to the outer AbstractEntity, not the server mob. No target
		 * gives false. Every condition must pass, so the first failing one returns false, while an
		 * empty list returns true.
		 */
		private boolean evaluateConditions() {
			try {
				AbstractEntity target = entity.getTarget();

				if(target == null) {
					return false;
				}

				for(SkillCondition cond : targetConditions) {
					if(!cond.evaluateToEntity(entity, target)) {
						return false;
					}
				}
			} catch(Exception | Error ex) {
				ex.printStackTrace();
				// on failure the goal is allowed to run
			}

			return true;
		}
	}
	
}
