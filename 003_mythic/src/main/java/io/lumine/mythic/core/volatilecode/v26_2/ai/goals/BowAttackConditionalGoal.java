/*
 * Wraps the vanilla bow attack goal so that a monster only draws and fires while the configured
 * conditions hold. The constructor reads a target condition list and a mob condition list from the
 * config line. create() builds the inner goal from the speed, interval and radius inherited from
 * BowAttackGoal. On each canUse and canContinueToUse call, the inner goal checks both lists
 * through its enclosing instance.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

@MythicAIGoal(name="bowAttackConditional",
		aliases = {"skeletonBowAttackConditional","bowshootConditional","bowmasterConditional", "bowAttackCond" },
		description="Bow attack the current target while it matches the given conditions")
public class BowAttackConditionalGoal extends BowAttackGoal {
	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;
	
	public BowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// Aliases are checked for each list. When none is present the literal text "null" is
		// handed to the skill manager, because the fallback is not a Java null.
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
		// The intersection cast requires the handle to be both a Monster and a RangedAttackMob.
		// Any other entity throws ClassCastException here.
		return new ConditionalRangedBowAttackGoal((Monster & RangedAttackMob) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.attackIntervalMin, this.attackRadius);
	}
	
	public class ConditionalRangedBowAttackGoal<T extends Monster & RangedAttackMob> extends RangedBowAttackGoal<T>{
	
		public ConditionalRangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
			super(mob, speedModifier, attackIntervalMin, attackRadius);
		}
	
		@Override
		public boolean canUse() {
			// The condition check is short-circuited behind the vanilla check, so conditions cost
			// nothing while the base goal cannot start.
			return super.canUse() && this.evaluateConditions();
		}
		
		@Override
		public boolean canContinueToUse() {
			return super.canContinueToUse() && this.evaluateConditions();
		}
		
		/**
		 * With no lists set, every call passes. Otherwise the mob needs a current target, and all
		 * target conditions and then all mob conditions must pass, with the first failure
		 * returning false. An exception or error is printed and treated as a pass.
		 */
		private boolean evaluateConditions() {
			if (BowAttackConditionalGoal.this.targetConditions == null && BowAttackConditionalGoal.this.mobConditions == null) {
				return true;
			}
			try {
				AbstractEntity target = BowAttackConditionalGoal.this.entity.getTarget();
				if (target==null) {
					return false;
				}
				if (BowAttackConditionalGoal.this.targetConditions !=null) {
					for (SkillCondition cond : BowAttackConditionalGoal.this.targetConditions) {
						if (!cond.evaluateToEntity(BowAttackConditionalGoal.this.entity, target)) {
							return false;
						}
					}
				}
				if (BowAttackConditionalGoal.this.mobConditions!=null) {
					for (SkillCondition cond : BowAttackConditionalGoal.this.mobConditions) {
						if (!cond.evaluateEntity(BowAttackConditionalGoal.this.entity)) {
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
