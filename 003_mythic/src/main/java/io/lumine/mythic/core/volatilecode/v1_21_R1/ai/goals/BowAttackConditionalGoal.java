/*
 * Gives the inherited bow attack goal the same target and mob condition gate as the arrow variant.
 * The constructor parses both lists through the plugin's skill manager. create() builds a
 * ConditionalRangedBowAttackGoal around the mob's handle, and its b() and c() defer to
 * evaluateConditions() only after the parent's own result is true. Unlike the arrow goal, only the
 * minimum attack interval is passed on.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBowShoot;
import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.IRangedEntity;

@MythicAIGoal(name = "bowAttackConditional",
		aliases = {"skeletonBowAttackConditional", "bowshootConditional", "bowmasterConditional", "bowAttackCond"},
		description = "Bow attack the current target while it matches the given conditions")
public class BowAttackConditionalGoal extends BowAttackGoal {
	protected List<SkillCondition> targetConditions;
	protected List<SkillCondition> mobConditions;
	
	public BowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.targetConditions = null;
		this.mobConditions = null;
		
		// The same alias keys as the other conditional goals are used here, so one config line
		// works across all three.
		String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
		if (targetConditionString != null)
			this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		
		String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
		if (mobConditionString != null)
			this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
		
	}
	
	@Override
	public PathfinderGoal create() {
		// The handle is cast to EntityMonster. The generic bound on the inner class also requires
		// IRangedEntity, but the raw construction does not check it.
		return new ConditionalRangedBowAttackGoal((EntityMonster) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.attackIntervalMin, this.attackRadius);
	}

	// The bound T extends EntityMonster & IRangedEntity matches the type PathfinderGoalBowShoot
	// expects.
	public class ConditionalRangedBowAttackGoal<T extends EntityMonster & IRangedEntity> extends PathfinderGoalBowShoot<T> {

		public ConditionalRangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
			super(mob, speedModifier, attackIntervalMin, attackRadius);
		}
		
		@Override
		public boolean b() {
			return super.b() && evaluateConditions();
		}
		
		@Override
		public boolean c() {
			return super.c() && evaluateConditions();
		}
		
		/**
		 * Returns true when neither list is set. Otherwise it needs a current target and every
		 * condition to hold. For example, a target that passes two target conditions but fails one
		 * mob condition gives false.
		 */
		private boolean evaluateConditions() {
			if (targetConditions == null && mobConditions == null)
				return true;

			try {
				AbstractEntity target = entity.getTarget();
				if (target == null) return false;
				
				if (BowAttackConditionalGoal.this.targetConditions != null)
					for (SkillCondition cond : targetConditions)
						if (!cond.evaluateToEntity(entity, target))
							return false;
				
				if (BowAttackConditionalGoal.this.mobConditions != null)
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
