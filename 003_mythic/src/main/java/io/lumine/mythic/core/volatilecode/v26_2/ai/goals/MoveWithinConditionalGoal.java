/*
 * Adds skill-condition gating to the move-within-distance goal. Speed and range parsing come from
 * the parent, while this subclass reads target and mob condition strings and swaps in an inner
 * goal that requires both the parent's range check and the conditions.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
		name = "moveWithinDistanceOfTargetConditional",
		aliases = {"moveWithinConditional","moveWithinDistanceOfTargetCond","moveWithinCond"},
		description = "Moves towards the target to be within a certain range while it matches the given conditions"
)
public class MoveWithinConditionalGoal extends MoveWithinGoal {

	protected List<SkillCondition> targetConditions = null;

	protected List<SkillCondition> mobConditions = null;

	public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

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
	public Goal create() {
		// Replaces the parent's factory so the conditional inner goal is built instead of the
		// plain one; its enclosing instance is this object, so it sees the parent's range fields
		// and these condition lists.
		return new ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
	}

	public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinDistanceOfTargetGoal {

		public ConditionalMoveWithinDistanceOfTargetGoal(PathfinderMob mob) {
			super(mob);
		}

		@Override
		public boolean canUse() {
			// The range check runs first, so conditions are tested only for a live target inside
			// the band.
			return super.canUse() && evaluateConditions();
		}

		@Override
		public boolean canContinueToUse() {
			// Re-checked while the goal runs, so a condition turning false stops the approach.
			return super.canContinueToUse() && evaluateConditions();
		}

		private boolean evaluateConditions() {
			// No lists means a pass; otherwise a missing target fails, target conditions then mob
			// conditions must all hold, and any exception or error is printed and treated as a
			// pass.
			if (targetConditions == null && mobConditions == null) return true;
			try {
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
