/*
 * Wraps the vanilla PathfinderGoalMeleeAttack so that the creature's melee goal also requires
 * Mythic skill conditions to pass. The constructor parses a speed, a follow flag and two condition
 * strings into lists. create builds the inner goal, whose b() and c() each combine the parent
 * result with evaluateConditions. Target conditions are tested against the Mythic entity's current
 * target, and mob conditions against the entity itself.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(name = "meleeAttackConditional", aliases = "meleeAttackCond", description = "Melee attack the current target while it matches the given conditions")
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	private boolean followingTargetEvenIfNotSeen;
	
	/**
	 * Each list is used only when non-null; when no key is given, getConditions receives the
	 * literal string "null".
	 */
	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;
	
	public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// Both values go unchanged to PathfinderGoalMeleeAttack in create; the defaults are 1.0
		// and false.
		this.speedModifier = mlc.getDouble(new String[] { "speedmodifier", "speed", "s" }, 1.0D);
		this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] { "followUnseen", "fu" }, false);
		
		String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
		if (targetConditionString != null){
			targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		}
		String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
		if (mobConditionString != null){
			mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
		}
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), this.speedModifier, this.followingTargetEvenIfNotSeen);
	}
	
	/**
	 * An inner class, so evaluateConditions can read the outer goal's condition lists and its
	 * Mythic entity wrapper.
	 */
	public class ConditionalMeleeAttackGoal extends PathfinderGoalMeleeAttack {

		public ConditionalMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(mob, speedModifier, followingTargetEvenIfNotSeen);
		}

		@Override
		public boolean b() {
			// super.b() runs first and short-circuits, so conditions are evaluated only after the
			// parent check passes; c() follows the same order.
			return super.b() && evaluateConditions();
		}
		
		@Override
		public boolean c() {
			return super.c() && evaluateConditions();
		}
		
		/**
		 * The target here comes from the Mythic wrapper's getTarget, not from the mob passed to
		 * the constructor.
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
