/*
 * Wraps the vanilla ranged attack goal so that a mob only starts shooting, and keeps shooting,
 * while the configured conditions hold. The constructor parses a target condition list and a mob
 * condition list from the config line. create() builds the inner goal from the speed, interval and
 * radius settings inherited from ArrowAttackGoal. That inner goal reads both lists from its
 * enclosing instance every time the AI asks whether it may run or continue.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;

@MythicAIGoal(name="arrowAttackConditional",
		aliases = {"rangedAttackConditional","arrowAttackCond","rangedAttackCond" },
		description="Ranged attack the current target while it matches the given conditions")
public class ArrowAttackConditionalGoal extends ArrowAttackGoal {
	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;
	
	public ArrowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// Keys are tried as aliases. The fallback is the literal text "null", not a Java null, and
		// that text is passed to the skill manager like any other condition string.
		String targetConditionString = mlc.getString(new String[] { "targetconditions", "conditions", "cond", "c" }, "null");
		if (targetConditionString !=null) {
			this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		}
		String mobConditionString = mlc.getString(new String[] { "mobconditions", "mconditions", "mcond", "mc" }, "null");
		if (mobConditionString !=null) {
			this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
		}

	}
	
	@Override
	public Goal create() {
		// The handle is cast to RangedAttackMob, so a mob type without that interface fails here
		// with ClassCastException.
		return new ConditionalRangedAttackGoal((RangedAttackMob) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.attackIntervalMin, this.attackIntervalMax, this.attackRadius);
	}

	public class ConditionalRangedAttackGoal extends RangedAttackGoal{
	
		
		public ConditionalRangedAttackGoal(RangedAttackMob mob, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) {
			super(mob, speedModifier, attackIntervalMin, attackIntervalMax, attackRadius);
		}
	
		@Override
		public boolean canUse() {
			// The vanilla check runs first, so conditions are only evaluated when the base goal
			// would start anyway.
			return super.canUse() && this.evaluateConditions();
		}
		
		@Override
		public boolean canContinueToUse() {
			return super.canContinueToUse() && this.evaluateConditions();
		}
		
		/**
		 * Returns true when neither list is set. Otherwise a missing target fails, then every
		 * target condition and then every mob condition must pass, stopping at the first failure.
		 * If an evaluation throws, the trace is printed and the method returns true, so an
		 * erroring condition does not block the attack.
		 */
		private boolean evaluateConditions() {
			if (ArrowAttackConditionalGoal.this.targetConditions == null && ArrowAttackConditionalGoal.this.mobConditions == null) {
				return true;
			}
			try {
				AbstractEntity target = ArrowAttackConditionalGoal.this.entity.getTarget();
				if (target==null) {
					return false;
				}
				if (ArrowAttackConditionalGoal.this.targetConditions !=null) {
					for (SkillCondition cond : ArrowAttackConditionalGoal.this.targetConditions) {
						if (!cond.evaluateToEntity(ArrowAttackConditionalGoal.this.entity, target)) {
							return false;
						}
					}
				}
				if (ArrowAttackConditionalGoal.this.mobConditions!=null) {
					for (SkillCondition cond : ArrowAttackConditionalGoal.this.mobConditions) {
						if (!cond.evaluateEntity(ArrowAttackConditionalGoal.this.entity)) {
							return false;
						}
					}
				}
					
			} catch (Exception | Error e) {
				e.printStackTrace();
				
			}
			
			return true;
		}
		
	}
	
}
