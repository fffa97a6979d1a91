/*
 * Adds condition checks on top of MoveWithinGoal's distance-band movement. The constructor first
 * runs the parent constructor, which reads the speed and ranges, and then parses two condition
 * lists. create() builds a subclass of the parent's inner goal. In that subclass, a() and b()
 * require the parent's range test and then evaluateConditions(), which reads these lists through
 * the outer instance.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveWithinDistanceOfTargetConditional", aliases = {"moveWithinConditional", "moveWithinDistanceOfTargetCond", "moveWithinCond"}, description = "Moves towards the target to be within a certain range while it matches the given conditions")
public class MoveWithinConditionalGoal extends MoveWithinGoal {

    // Declared here because MoveWithinGoal has no condition fields. Null lists are skipped during
    // evaluation, and if both are null every evaluation passes.
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
        }

        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    @Override
    public PathfinderGoal create() {
        // Overrides the parent's create() so the conditional subclass is built instead. The
        // inherited goal still reads speed and squared ranges through its enclosing MoveWithinGoal
        // instance, which is this object.
        return new ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinDistanceOfTargetGoal {

        public ConditionalMoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            super(mob);
        }

        @Override
        public boolean a() {
            // The parent's a() stores q() as the target before testing range, so the conditions
            // are checked after the target has been refreshed.
            return super.a() && evaluateConditions();
        }

        @Override
        public boolean b() {
            // The parent's b() also requires the stored target to be the same object q() returns,
            // so a change of target ends the goal before any condition is checked.
            return super.b() && evaluateConditions();
        }

        private boolean evaluateConditions() {
            if (targetConditions == null && mobConditions == null) {
                return true;
            }
            try {
                AbstractEntity target = entity.getTarget();
                if (target == null) {
                    // If either list is set, having no target fails the check.
                    return false;
                }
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
                return true;
            } catch (Exception | Error ex) {
                // An exception or error thrown by a condition is printed and counted as a pass,
                // keeping the goal eligible.
                ex.printStackTrace();
                return true;
            }
        }
    }
}
