/*
 * Extends the move-within goal so that the creature's Mythic skill conditions must pass in
 * addition to its distance band. The constructor adds two condition lists on top of the parent's
 * parsing. create returns an inner subclass whose b() and c() combine the parent checks with
 * evaluateConditions.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveWithinDistanceOfTargetConditional", aliases = { "moveWithinConditional", "moveWithinDistanceOfTargetCond", "moveWithinCond" }, description = "Moves towards the target to be within a certain range while it matches the given conditions")
public class MoveWithinConditionalGoal extends MoveWithinGoal {

	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;

	public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		// The speed and squared ranges are parsed by MoveWithinGoal; only the two condition lists
		// are added here.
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
	public PathfinderGoal create() {
		// Overrides create so the wrapped goal is the conditional subclass; the inherited isValid
		// still requires a creature.
		return new ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
	}
	
	public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinGoal.MoveWithinDistanceOfTargetGoal {

		public ConditionalMoveWithinDistanceOfTargetGoal(EntityCreature mob) {
			super(mob);
		}
		
		@Override
		public boolean b() {
			// super.b() caches and range-tests the target before conditions run, and a failed
			// range check skips them; super.c() also requires the same target instance.
			return super.b() && evaluateConditions();
		}
		
		@Override
		public boolean c() {
			return super.c() && evaluateConditions();
		}
		
		/**
		 * Target conditions are checked first, then mob conditions, stopping at the first failure;
		 * an Exception or Error is printed and counts as success.
		 */
		private boolean evaluateConditions() {
			
			// Return true early if there are no conditions to evaluate
			if (targetConditions == null && mobConditions == null) {
				return true;
			}

			// Try to evaluate conditions
			try {
			
				// Get target and return early if it doesn't exist
				final AbstractEntity target = entity.getTarget();
				if (target == null) {
					return false;
				}
				
				// Evaluate conditions one by one, return false on first fail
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
			} catch (Exception | Error ex) {
				ex.printStackTrace();
			}
			
			return true;
		}
	}
}
