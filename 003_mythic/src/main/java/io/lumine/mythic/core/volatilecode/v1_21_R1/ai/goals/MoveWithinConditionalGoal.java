/*
 * Extends the move-within-distance goal so that its start and continue checks also require
 * configured skill conditions. The inherited constructor reads the speed and range bounds, and
 * this one adds the target and mob condition lists. create() returns an inner subclass of the
 * parent's inner goal that combines each inherited check with evaluateConditions using &&. The
 * creature-only isValid check is inherited unchanged.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
        name = "moveWithinDistanceOfTargetConditional",
        aliases = {"moveWithinConditional", "moveWithinDistanceOfTargetCond", "moveWithinCond"},
        description = "Moves towards the target to be within a certain range while it matches the given conditions")
public class MoveWithinConditionalGoal extends MoveWithinGoal {

    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Conditions
        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);
        }
        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = this.getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    @Override
    public PathfinderGoal create() {
        // Created as an inner instance, so it reads this goal's condition lists and the parent's
        // speed and squared range fields.
        return new ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
    }

    // Modified version of the MoveWithin pathfinder goal with support for conditions
    public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinDistanceOfTargetGoal {

        public ConditionalMoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            super(mob);
        }

        @Override
        public boolean b() {
            // The range test runs first, and conditions run only when the target is inside the
            // band.
            return super.b() && evaluateConditions();
        }

        @Override
        public boolean c() {
            // The same gate on c() ends the goal as soon as a condition fails while moving.
            return super.c() && evaluateConditions();
        }

        private boolean evaluateConditions() {
            // With neither list configured the inherited behaviour is unchanged.
            if (targetConditions == null && mobConditions == null) return true;
            try {
                AbstractEntity target = entity.getTarget();
                if (target == null) return false;

                if (targetConditions != null) {
                    // Each target condition is checked against the wrapped entity's target before
                    // any mob condition, and the first failure returns false.
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) return false;
                    }
                }
                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) return false;
                    }
                }
                return true;
            } catch (Exception | Error ex) {
                // An exception or error during evaluation is printed and counted as a pass, so it
                // never halts the movement.
                ex.printStackTrace();
                return true;
            }
        }
    }
}
