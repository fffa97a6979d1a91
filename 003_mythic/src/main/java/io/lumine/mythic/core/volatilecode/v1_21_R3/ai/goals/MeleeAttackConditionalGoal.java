/*
 * Wraps the vanilla melee-attack goal so it starts and keeps running only while the current target
 * and the mob itself pass configured skill conditions. The constructor reads the speed modifier,
 * the follow-unseen flag and two condition strings, and the skill manager parses the strings into
 * condition lists. create() builds the inner goal, which reads those lists from this enclosing
 * instance every time it is checked.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(
		name="meleeAttackConditional",
		aliases="meleeAttackCond",
		description="Melee attack the current target while it matches the given conditions"
)
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speedModifier;
    private boolean followingTargetEvenIfNotSeen;
    
    /**
     * Evaluated with the mob as caster and its current target as the subject. A null list means
     * this group is skipped.
     */
    protected List<SkillCondition> targetConditions = null;
    /**
     * Evaluated against the mob alone. A null list means this group is skipped.
     */
    protected List<SkillCondition> mobConditions = null;

	public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speedModifier = mlc.getDouble(new String[]{"speedmodifier","speed","s"}, 1.0D);
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen","fu"}, false);
		
        String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
        if(targetConditionString != null)
        	this.targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);

        String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if(mobConditionString != null)
        	this.mobConditions = this.getPlugin().getSkillManager().getConditions(mobConditionString);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}
	
	@Override
	public PathfinderGoal create() {
		return new ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(this.entity), speedModifier, this.followingTargetEvenIfNotSeen);
	}
	
	public class ConditionalMeleeAttackGoal extends PathfinderGoalMeleeAttack {

		public ConditionalMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
			super(mob, speedModifier, followingTargetEvenIfNotSeen);
		}
		
		/**
		 * Because && short-circuits, the conditions are evaluated only after super.b() has already
		 * returned true. The same holds for c() below.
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
		 * If both lists are null, the target is never looked up and the result is true. Otherwise
		 * a missing target fails, the first failing condition ends the check, and any Exception or
		 * Error is printed and counted as a pass, so a condition that throws lets the attack go
		 * on.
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
