/*
 * Extends the move-within-distance goal so it starts and continues only while the target and the
 * mob pass configured skill conditions. Range and speed parsing come from the parent constructor,
 * and this class adds the two condition lists that the skill manager parses. The inner goal keeps
 * the parent's range test and pathing and adds the condition check to both b() and c().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
		name="moveWithinDistanceOfTargetConditional",
		aliases={"moveWithinConditional","moveWithinDistanceOfTargetCond","moveWithinCond"},
		description="Moves towards the target to be within a certain range while it matches the given conditions" 
)
public class MoveWithinConditionalGoal extends MoveWithinGoal {
    // Target conditions use the mob as caster and its target as subject. Mob conditions check the
    // mob alone. A null list is skipped.
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

	public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		
        String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
        if(targetConditionString != null)
        	this.targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);

        String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if(mobConditionString != null)
        	this.mobConditions = this.getPlugin().getSkillManager().getConditions(mobConditionString);
	}
	
	@Override
	public PathfinderGoal create() {
		return new ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
	}
	
	public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinGoal.MoveWithinDistanceOfTargetGoal {
        /**
         * The inherited inner class binds to this object as its enclosing MoveWithinGoal, so it
         * reads the ranges and speed parsed from this same config line.
         */
        public ConditionalMoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            super(mob);
		}
		
		/**
		 * Short-circuit: the conditions run only after the parent's b() has captured the target
		 * and found it in range.
		 */
		@Override
		public boolean b() {
	        //General check, shared by both methods
			return super.b() && this.evaluateConditions();
		}

		@Override
		public boolean c() {
	        //General check, shared by both methods
			return super.c() && this.evaluateConditions();
		}

		/**
		 * Both lists null passes. A missing target from entity.getTarget() fails. Any thrown
		 * Exception or Error is printed and counts as a pass.
		 */
		private boolean evaluateConditions() {
	    	if(targetConditions == null && mobConditions == null) return true;
	    	try {
		    	AbstractEntity target = entity.getTarget();
		    	if(target == null) return false;
	    		if (targetConditions != null) for(SkillCondition cond : targetConditions) if(!cond.evaluateToEntity(entity, target)) return false;
	    		if (mobConditions != null) 	for(SkillCondition cond : mobConditions) 	if(!cond.evaluateEntity(entity)) return false;
	    		return true;
	    	}catch(Exception | Error ex) {
	    		ex.printStackTrace();
	    		return true;
	    	}
    	}
	}
}
