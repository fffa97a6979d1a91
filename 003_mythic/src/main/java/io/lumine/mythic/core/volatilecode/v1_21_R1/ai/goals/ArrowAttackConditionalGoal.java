/*
 * Adds target and mob condition checks to the arrow attack goal it inherits from ArrowAttackGoal.
 * The constructor reads two condition lists from the line config. create() wraps the mob's NMS
 * handle in a ConditionalRangedAttackGoal using the parent's speed, interval and radius fields.
 * That goal's b() and c() each pass only when the parent's result and evaluateConditions() both
 * hold. The inner class is non-static, so every check reads the outer lists and entity as they are
 * at that moment.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalArrowAttack;
import net.minecraft.world.entity.monster.IRangedEntity;

@MythicAIGoal(name = "arrowAttackConditional",
		aliases = {"rangedAttackConditional", "arrowAttackCond", "rangedAttackCond"},
		description = "Ranged attack the current target while it matches the given conditions")
public class ArrowAttackConditionalGoal extends ArrowAttackGoal {
	protected List<SkillCondition> targetConditions;
	protected List<SkillCondition> mobConditions;
	
	public ArrowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.targetConditions = null;
		this.mobConditions = null;
		
		// Each alias key is tried in turn. When none is set, the text "null" is passed on to the
		// skill manager.
		String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
		if (targetConditionString != null)
			this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		
		String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
		if (mobConditionString != null)
			this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
	}
	
	@Override
	public PathfinderGoal create() {
		// The cast expects the handle to implement IRangedEntity. Both interval bounds and the
		// radius are forwarded unchanged.
		return new ConditionalRangedAttackGoal((IRangedEntity) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.attackIntervalMin, this.attackIntervalMax, this.attackRadius);
	}

	public class ConditionalRangedAttackGoal extends PathfinderGoalArrowAttack {

		public ConditionalRangedAttackGoal(IRangedEntity mob, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) {
			super(mob, speedModifier, attackIntervalMin, attackIntervalMax, attackRadius);
		}
		
		@Override
		public boolean b() {
			// The parent's b() runs first, so the conditions are evaluated only when it already
			// returns true.
			return super.b() && evaluateConditions();
		}
		
		@Override
		public boolean c() {
			return super.c() && evaluateConditions();
		}
		
		/**
		 * Target conditions are checked before mob conditions, and the first failure returns
		 * false. With only mob conditions set and no current target, the result is still false,
		 * because the target lookup comes before either list.
		 */
		private boolean evaluateConditions() {
			if (targetConditions == null && mobConditions == null)
				return true;

			try {
				AbstractEntity target = entity.getTarget();
				if (target == null) return false;
				
				if (ArrowAttackConditionalGoal.this.targetConditions != null)
					for (SkillCondition cond : targetConditions)
						if (!cond.evaluateToEntity(entity, target))
							return false;
				
				if (ArrowAttackConditionalGoal.this.mobConditions != null)
					for (SkillCondition cond : mobConditions)
						if (!cond.evaluateEntity(entity))
							return false;
					
				return true;
				
			} catch (Exception | Error ex) {
				
				ex.printStackTrace();
				
				return true;
			}
			
		}
	}
}
