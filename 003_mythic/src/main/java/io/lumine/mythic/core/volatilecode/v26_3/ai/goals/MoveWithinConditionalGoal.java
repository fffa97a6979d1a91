/*
 * Adds Mythic skill conditions on top of the distance-band movement of MoveWithinGoal. The
 * constructor reads target and mob condition strings into condition lists. create() returns an
 * inner goal that reuses the parent's range checks and pathing but requires all conditions to
 * pass, both to start and to keep running. Speed, ranges and the creature check come from the
 * parent.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Pathfinder that moves the mob towards its target while the distance between
 * the mob and the target lies between the min and max range and the given
 * conditions match.
 *
 * - speed
 * - range
 * - minrange
 * - maxrange
 * - conditions
 */
@MythicAIGoal(name = "moveWithinDistanceOfTargetConditional", aliases = { "moveWithinConditional", "moveWithinDistanceOfTargetCond", "moveWithinCond" }, description = "Moves towards the target to be within a certain range while it matches the given conditions")
public class MoveWithinConditionalGoal extends MoveWithinGoal {

	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;

	public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		final String targetConditionString = mlc.getString(new String[] { "targetconditions", "conditions", "cond", "c" }, "null");
		if (targetConditionString != null) {
			this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		}

		final String mobConditionString = mlc.getString(new String[] { "mobconditions", "mconditions", "mcond", "mc" }, "null");
		if (mobConditionString != null) {
			this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
		}
	}

	@Override
	public Goal create() {
		return new ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
	}

	public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinDistanceOfTargetGoal {

		public ConditionalMoveWithinDistanceOfTargetGoal(PathfinderMob mob) {
			super(mob);
		}

		@Override
		public boolean canUse() {
			// Range is checked first, so conditions are evaluated only when the target is inside
			// the band.
			return super.canUse() && evaluateConditions();
		}

		@Override
		public boolean canContinueToUse() {
			// Conditions are re-evaluated on every continuation check, so a condition turning
			// false mid-chase ends the goal, and stop() halts navigation.
			return super.canContinueToUse() && evaluateConditions();
		}

		/**
		 * Uses the Mythic-side target rather than the server-side target cached by the parent; if
		 * that target is null while either list is set, the goal is refused. An exception or error
		 * during evaluation is printed and treated as passing.
		 */
		private boolean evaluateConditions() {
			if (targetConditions == null && mobConditions == null) {
				return true;
			}

			try {
				final AbstractEntity target = entity.getTarget();

				if (target == null) {
					return false;
				}

				if (targetConditions != null) {
					for (final SkillCondition cond : targetConditions) {
						if (!cond.evaluateToEntity(entity, target)) {
							return false;
						}
					}
				}

				if (mobConditions != null) {
					for (final SkillCondition cond : mobConditions) {
						if (!cond.evaluateEntity(entity)) {
							return false;
						}
					}
				}
			} catch (final Exception | Error e) {
				e.printStackTrace();
				return true;
			}

			return true;
		}
	}
}
