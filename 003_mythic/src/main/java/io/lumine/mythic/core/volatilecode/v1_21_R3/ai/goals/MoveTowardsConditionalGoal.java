/*
 * Provides a pathing goal that repeatedly sends a creature toward its current target. It runs only
 * while that target lies inside a configured distance band and matches optional skill conditions.
 * The outer class reads speed, range bounds and condition strings from the config line, and
 * create() builds the inner goal from them. The inner goal captures the target when b() is
 * checked, issues a path call in d() and repeats it every tenth call of a(). e() clears the target
 * and calls P().m().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
		name="moveTowardsTargetConditional",
		aliases="moveTowardsTargetCond",
		description="Path to the current target" 
)
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speedModifier;
	private float minRange;
	private float maxRange;

    /**
     * Target conditions run with the mob as caster and the target as subject. Mob conditions run
     * on the mob alone. A null list is skipped.
     */
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

	public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speedModifier = mlc.getDouble(new String[]{"speed","s"}, 1.0D);
		this.minRange = mlc.getFloat(new String[]{"minrange","minr","mr"}, 0F);
		// With the defaults, the accepted band runs from 0 to 32 before squaring.
		this.maxRange = mlc.getFloat(new String[]{"maxrange","range","r"}, 32F);
		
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
		return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(this.entity), speedModifier, minRange, maxRange);
	}
	
	public class PathfinderGoalMoveTowardsTargetIf extends PathfinderGoal {

	    private final EntityCreature mob;
	    private final double speedModifier;
	    private final float minRange;
	    private final float maxRange;
	    /**
	     * Captured by b() from mob.O_() and used as the path destination by d() and a(). e()
	     * resets it to null.
	     */
	    private EntityLiving target;
	    private int repathDelay;

	    public PathfinderGoalMoveTowardsTargetIf(EntityCreature mob, double speedModifier, float minRange, float maxRange) {
	        this.mob = mob;
	        this.speedModifier = speedModifier;
	        this.minRange = minRange;
	        this.maxRange = maxRange;
	        this.a(EnumSet.of(PathfinderGoal.Type.a));
	    }
	    
		@Override
	    public boolean b() {
	        this.target = this.mob.O_();
	        if(this.target != null && target.bL()) {
	            double distSq = this.target.g(mob);
	            // Both bounds are squared before the comparison. With minRange 4 and maxRange 32,
	            // values from 16 to 1024 inclusive pass. With the default minRange of 0, the lower
	            // test never rejects.
	            if ( distSq < minRange * minRange || distSq > maxRange * maxRange) {
	                return false;
	            }
		        // The conditions are evaluated only after the range test passes, so an out-of-band
		        // target skips them.
		        return evaluateConditions();
	        } else {
	            return false;
	        }
	    }

		@Override
	    public void d() {
	        // Resetting the delay here means the first repeat path call in a() comes on its tenth
	        // call after start.
	        this.repathDelay = 10;
	        this.mob.P().a(this.target, this.speedModifier);
	    }
	    
	    @Override
	    public void e() {
	        this.target = null;
	        this.mob.P().m();
	    }

	    @Override
	    public boolean V_() {
	        return true;
	    }
	    
	    @Override
	    public void a() {
	        // Pre-decrement: starting from 10, the tenth call brings the delay to 0, which
	        // re-issues the path toward the captured target and resets the delay to 10.
	        if (--this.repathDelay <= 0) {
	            this.repathDelay = 10;
	            this.mob.P().a(this.target, this.speedModifier);
	        }
	    }

	    private boolean evaluateConditions() {
	    	if(targetConditions == null && mobConditions == null) return true;
	    	try {
		    	// This target comes from the Mythic entity wrapper, not from the captured field,
		    	// which this local shadows.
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
