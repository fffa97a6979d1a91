/*
 * Extends the crossbow attack goal so that a monster only starts and continues its crossbow attack
 * while the configured target and mob conditions pass. The constructor reads both condition lists
 * from the config line. create() builds the inner goal from the speed and radius inherited from
 * CrossbowAttackGoal. The inner goal consults the enclosing instance's lists whenever the AI asks
 * whether it may run or keep running. Unlike the bow and arrow variants, ending the goal keeps a
 * living target on the mob.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

@MythicAIGoal(name="crossbowAttackConditional", 
		aliases = "crossbowAttackCond",
		description="Crossbow attack the current target while it matches the given conditions")
public class CrossbowAttackConditionalGoal extends CrossbowAttackGoal {
	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;
	
	public CrossbowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// When no alias is given, the fallback is the literal string "null", which is passed on to
		// condition parsing rather than skipped.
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
		// The handle must be a Monster, a RangedAttackMob and a CrossbowAttackMob at once.
		// Otherwise this cast throws ClassCastException.
		return new ConditionalRangedCrossbowAttackGoal((Monster & RangedAttackMob & CrossbowAttackMob) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.attackRadius);
	}
	
	public class ConditionalRangedCrossbowAttackGoal<T extends Monster & RangedAttackMob & CrossbowAttackMob> extends RangedCrossbowAttackGoal<T> {
		/**
		 * A typed copy of the mob is kept so that stop() can read and restore its target.
		 */
		private final T mob;
	
		public ConditionalRangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
			super(mob, speedModifier, attackRadius);
			this.mob=mob;
		}
	
		@Override
		public boolean canUse() {
			return super.canUse() && this.evaluateConditions();
		}
		
		@Override
		public boolean canContinueToUse() {
			return super.canContinueToUse() && this.evaluateConditions();
		}
		
		@Override
		public void stop() {
			// The target is captured before super.stop() in case the vanilla stop clears it. A
			// living target is then set back, so a failed condition ends the crossbow attack
			// without the mob dropping whom it was fighting.
			LivingEntity target = this.mob.getTarget();
			super.stop();
			if (target !=null && target.isAlive()) {
				this.mob.setTarget(target);
			}
		}
		
		/**
		 * Returns true when no list is set. Otherwise there must be a current target, and every
		 * target condition and then every mob condition must pass, stopping at the first failure.
		 * A thrown exception or error is printed, and the method falls through to true.
		 */
		private boolean evaluateConditions() {
			if (CrossbowAttackConditionalGoal.this.targetConditions == null && CrossbowAttackConditionalGoal.this.mobConditions == null) {
				return true;
			}
			try {
				AbstractEntity target = CrossbowAttackConditionalGoal.this.entity.getTarget();
				if (target==null) {
					return false;
				}
				if (CrossbowAttackConditionalGoal.this.targetConditions !=null) {
					for (SkillCondition cond : CrossbowAttackConditionalGoal.this.targetConditions) {
						if (!cond.evaluateToEntity(CrossbowAttackConditionalGoal.this.entity, target)) {
							return false;
						}
					}
				}
				if (CrossbowAttackConditionalGoal.this.mobConditions!=null) {
					for (SkillCondition cond : CrossbowAttackConditionalGoal.this.mobConditions) {
						if (!cond.evaluateEntity(CrossbowAttackConditionalGoal.this.entity)) {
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
