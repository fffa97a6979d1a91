/*
 * Registers a goal that reuses PathfinderGoalMoveTowardsTarget but lets it proceed only when the
 * mob's current target passes a list of skill conditions. The constructor reads speed (default 1),
 * max range (default 32) and a condition string, which the skill manager parses into
 * targetConditions. create() passes speed and range to the inner goal, whose b() and c() run the
 * superclass check first and call evaluateConditions() only if that check passes.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMoveTowardsTarget;

@MythicAIGoal(
	name = "moveTowardsTargetConditional",
	aliases = {"moveTowardsTargetCond"},
	description = "Path to the current target"	
)
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	private float maxRange;
	// Parsed conditions shared by the inner goal's b() and c(). They are read only after the mob
	// is known to have a target.
	protected List<SkillCondition> targetConditions = null;
	
    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        speedModifier = mlc.getDouble(new String[] {"speed","s"}, 1);
        maxRange = mlc.getFloat(new String[] {"maxrange","range","r"}, 32);
        String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null)
        	targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        EntityCreature mob = PathfinderHolder.getNMSEntity(entity);
        return new PathfinderGoalMoveTowardsTargetIf(mob, speedModifier, maxRange);
    }
    
    public class PathfinderGoalMoveTowardsTargetIf extends PathfinderGoalMoveTowardsTarget {

		public PathfinderGoalMoveTowardsTargetIf(EntityCreature mob, double speedModifier, float maxRange) {
			super(mob, speedModifier, maxRange);
		}

		@Override
		public boolean b() {
			// The superclass check runs first, so conditions are evaluated only when super.b() is
			// already true. The same order applies in c().
			if (super.b()) return evaluateConditions();
			return false;
		}

		@Override
		public boolean c() {
			if (super.c()) return evaluateConditions();
			return false;
		}
		
		/**
		 * Reads the target through the outer entity adapter. No target gives false and any failing
		 * condition gives false, while an empty list gives true. If a condition throws, the trace
		 * is printed, the loop stops, and the method returns true.
		 */
		private boolean evaluateConditions() {
			try {
				AbstractEntity target = entity.getTarget();
				if (target == null) return false;
				for (SkillCondition cond : targetConditions)
    				if (!cond.evaluateToEntity(entity, target)) return false;
			} catch (Exception | Error ex) {
				ex.printStackTrace();	
			}
			return true;
		}
    	
    }
}
