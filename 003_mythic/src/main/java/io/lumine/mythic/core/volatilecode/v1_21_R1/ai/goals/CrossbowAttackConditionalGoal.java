/*
 * Gates the inherited crossbow attack goal with configured target and mob conditions. Condition
 * lists are parsed in the constructor. create() builds a ConditionalRangedCrossbowAttackGoal with
 * the parent's speed and radius. Its b() and c() add evaluateConditions() after the parent's
 * check. Its e() also captures the value of p() before running the parent's e(), then hands it
 * back through h() when bE() is true. The inner class keeps its own reference to the mob for that
 * step.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalCrossbowAttack;
import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.ICrossbow;
import net.minecraft.world.entity.monster.IRangedEntity;

@MythicAIGoal(name = "crossbowAttackConditional",
		aliases = { "crossbowAttackCond" },
		description = "Crossbow attack the current target while it matches the given conditions")
public class CrossbowAttackConditionalGoal extends CrossbowAttackGoal {
	
	protected List<SkillCondition> targetConditions;
	protected List<SkillCondition> mobConditions;

	public CrossbowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.targetConditions = null;
		this.mobConditions = null;
		
		String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
		if (targetConditionString != null)
			this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
		
		String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
		if (mobConditionString != null)
			this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
	}
	
	@Override
	public PathfinderGoal create() {
		// No interval is passed because the crossbow goal's constructor takes only speed and
		// radius.
		return new ConditionalRangedCrossbowAttackGoal((EntityMonster) PathfinderHolder.getNMSEntity(entity), speedModifier, attackRadius);
	}
	
	// The bound adds ICrossbow to the monster and ranged types, matching the isValid check in
	// CrossbowAttackGoal.
	public class ConditionalRangedCrossbowAttackGoal<T extends EntityMonster & IRangedEntity & ICrossbow> extends PathfinderGoalCrossbowAttack<T> {
	    
		/**
		 * A separate reference to the mob, kept so that e() can call p() and h() on it directly.
		 */
		private final T mob;

	    public ConditionalRangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
	        super(mob, speedModifier, attackRadius);
			this.mob = mob;
	    }

	    @Override
	    public boolean b() {
			return super.b() && evaluateConditions();
	    }

	    @Override
	    public boolean c() {
	        return super.c() && evaluateConditions();
	    }

	    @Override
	    public void e() {
	        // Read before super.e(), so the value passed to h() afterwards is the one held before
	        // the parent ran.
	        EntityLiving entityliving = this.mob.p();

	        super.e();
	        // Restore the target after the parent goal has run, if it is still alive
	        if (entityliving != null && entityliving.bE()) {
				this.mob.h(entityliving);
	        }
	    }

		/**
		 * Returns true with no lists configured and false with no target. Otherwise each target
		 * condition and then each mob condition must pass. If a mob condition throws, the
		 * exception is printed and the method returns true, which lets the crossbow keep firing.
		 */
		private boolean evaluateConditions() {
			if (targetConditions == null && mobConditions == null)
				return true;

			try {
				AbstractEntity target = entity.getTarget();
				if (target == null) return false;
				
				if (CrossbowAttackConditionalGoal.this.targetConditions != null)
					for (SkillCondition cond : targetConditions)
						if (!cond.evaluateToEntity(entity, target))
							return false;
				
				if (CrossbowAttackConditionalGoal.this.mobConditions != null)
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
