/*
 * Extends MoveWithinGoal so that its distance-band movement also requires configured target and
 * mob conditions. The constructor lets the parent parse speed and ranges, then parses the two
 * condition lists. create() returns an inner subclass of the parent's goal whose b() and c() call
 * evaluateConditions() after the parent's range check.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

/**
 * Given a min and (optional) max range, and a list of conditions. try to stay between min and (max if supplied).
 * If conditions fail, the path will cancel.
 *
 */
@MythicAIGoal(
        name = "moveWithinDistanceOfTargetConditional",
        aliases = {"moveWithinConditional", "moveWithinDistanceOfTargetCond", "moveWithinCond"},
        description = "Moves towards the target to be within a certain range while it matches the given conditions"
)

public class MoveWithinConditionalGoal extends MoveWithinGoal {
    // A null list is left out of evaluateConditions(). A parsed list must pass in full.
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    // super(...) runs first, so the parent's squared ranges are fixed before any conditions are
    // parsed.
    public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
        if(targetConditionString != null)
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);

        String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if(mobConditionString != null)
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
    }

    @Override
    public PathfinderGoal create() {
        // Overrides the parent's create(), so only the conditional variant is built for this goal
        // type.
        return new MoveWithinConditionalGoal.ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
    }

    // Because this class is nested in a MoveWithinGoal subclass, super(mob) binds the parent goal
    // to this same outer object. The inherited range check therefore reads the ranges parsed by
    // this object's constructor.
    public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinGoal.MoveWithinDistanceOfTargetGoal
    {
        public ConditionalMoveWithinDistanceOfTargetGoal(EntityCreature mob)
        {
            super(mob);
        }

        @Override
        public boolean b() {
            // && short-circuits, so conditions are evaluated only while the parent's target and
            // range checks pass. c() follows the same order.
            return super.b() && this.evaluateConditions();
        }

        @Override
        public boolean c() {
            return super.c() && this.evaluateConditions();
        }

        /**
         * Target conditions use the wrapper entity's current target as the second argument. Any
         * Exception or Error thrown is printed and treated as a pass.
         */
        private boolean evaluateConditions() {
            if(MoveWithinConditionalGoal.this.targetConditions == null && MoveWithinConditionalGoal.this.mobConditions == null)
                return true;

            try
            {
                AbstractEntity target = MoveWithinConditionalGoal.this.entity.getTarget();
                if(target == null)
                    return false;

                if(MoveWithinConditionalGoal.this.targetConditions != null) {
                    for(SkillCondition cond : MoveWithinConditionalGoal.this.targetConditions) {
                        if(!cond.evaluateToEntity(MoveWithinConditionalGoal.this.entity, target))
                            return false;
                    }
                }

                if(MoveWithinConditionalGoal.this.mobConditions != null) {
                    for(SkillCondition cond : MoveWithinConditionalGoal.this.mobConditions) {
                        if(!cond.evaluateEntity(MoveWithinConditionalGoal.this.entity))
                            return false;
                    }
                }

                return true;
            } catch (Exception | Error ex) {
                ex.printStackTrace();

                // Don't cancel the goal if it errors out
                return true;
            }
        }
    }
}
