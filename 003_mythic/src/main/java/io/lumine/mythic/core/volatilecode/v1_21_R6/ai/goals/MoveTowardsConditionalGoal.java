/*
 * Supplies a goal that paths a creature toward its target only while that target lies within a
 * configured distance band and the Mythic skill conditions pass. The constructor parses a speed, a
 * minimum and maximum range and two condition lists. create builds the inner goal. That goal
 * caches the target in b(), starts a path in d(), re-paths on every tenth call of a(), and in e()
 * clears the target and calls S().n(). Condition checks use the outer goal's Mythic entity and its
 * target, not the cached one.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveTowardsTargetConditional", aliases = "moveTowardsTargetCond", description = "Path to the current target")
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	/**
	 * Kept unsquared; b() squares them on each check. The defaults are 0 and 32.
	 */
	private float minRange, maxRange;
	
	protected List<SkillCondition> targetConditions = null;
	protected List<SkillCondition> mobConditions = null;
    
    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1.0D);
		this.minRange = mlc.getFloat(new String[] { "minrange", "minr", "mr" }, 0.0f);
		this.maxRange = mlc.getFloat(new String[] { "maxrange", "range", "r" }, 32.0f);
		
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
		return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(entity), this.speedModifier, this.minRange, this.maxRange);
	}
	
	/**
	 * A standalone PathfinderGoal with its own re-path counter, rather than a subclass of a
	 * vanilla goal like the melee variant.
	 */
	public class PathfinderGoalMoveTowardsTargetIf extends PathfinderGoal {
	    private final EntityCreature mob;
	    private final double speedModifier;
	    private final float minRange;
	    private final float maxRange;
	    private EntityLiving target;
	    /**
	     * Counted down in a(); d() and each re-path reset it to 10.
	     */
	    private int repathDelay;

	    public PathfinderGoalMoveTowardsTargetIf(final EntityCreature mob, final double speedModifier, final float minRange, final float maxRange) {
	        this.mob = mob;
	        this.speedModifier = speedModifier;
	        this.minRange = minRange;
	        this.maxRange = maxRange;
	        // Registers Type.a as the goal's flag set, the same way MoveWithinGoal does.
	        this.a(EnumSet.of(Type.a));
	    }
	    
	    @Override
	    public boolean b() {
	        // The target is cached here and reused by d() and a(); a null target, or one for which
	        // bX() is false, rejects the goal.
	        target = mob.e();
	        if (target == null || !target.bX()) {
	            return false;
	        }
	        // The g(mob) value is compared against squared bounds: with minRange 2 and maxRange
	        // 32, values from 4 to 1024 inclusive pass. Conditions run last, only for targets
	        // inside that band.
	        final double distSq = target.g(mob);
	        if (distSq < minRange * minRange || distSq > maxRange * maxRange) {
	            return false;
	        }
	        
	        return evaluateConditions();
	    }
	    
	    @Override
	    public void d() {
	        repathDelay = 10;
	        // Issues the first path call toward the cached target at once, so a() does not have to
	        // wait ten calls for movement to begin.
	        mob.S().a(target, speedModifier);
	    }

	    @Override
	    public void e() {
	        // Drops the cached reference once the goal ends.
	        target = null;
	        mob.S().n();
	    }
	    
	    @Override
	    public boolean Y_() {
	        return true;
	    }

	    @Override
	    public void a() {
	        // Because of the pre-decrement, after d() sets 10, nine calls return early and the
	        // tenth re-issues the path call and resets the counter.
	        if (--repathDelay > 0) {
	            return;
	        }
	        repathDelay = 10;
	        mob.S().a(target, speedModifier);
	    }
	    
		/**
		 * The same logic as the other conditional goals: target conditions are checked first, then
		 * mob conditions, stopping at the first failure. A thrown Exception or Error is printed
		 * and counts as a pass.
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
	} // PathfinderGoalMoveTowardsTargetIf
}
