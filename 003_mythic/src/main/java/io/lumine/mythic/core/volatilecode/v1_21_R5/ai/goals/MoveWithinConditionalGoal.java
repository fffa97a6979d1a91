/*
 * Adds skill conditions to the move-within-distance goal. The range, speed, validity check and
 * pathing are all inherited from MoveWithinGoal. The constructor parses a target-condition string
 * and a mob-condition string. create() returns a subclass of the parent's inner goal whose start
 * and continue checks also require evaluateConditions(). That method reads this outer instance's
 * lists and Mythic entity.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
        name = "moveWithinDistanceOfTargetConditional",
        aliases = {"moveWithinConditional", "moveWithinDistanceOfTargetCond", "moveWithinCond"},
        description = "Moves towards the target to be within a certain range while it matches the given conditions"
)
public class MoveWithinConditionalGoal extends MoveWithinGoal {
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);


        // The default is the string "null", not a null reference. The lists become null only if
        // getString or getConditions returns null, and only then does the early exit below apply.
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
        return new ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinGoal.MoveWithinDistanceOfTargetGoal{

        public ConditionalMoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            super(mob);
        }

        @Override
        public boolean b() {
            // The inherited range check runs first and short-circuits, so the conditions are
            // evaluated only while the target is within the distance band.
            return super.b() && this.evaluateConditions();
        }

        @Override
        public boolean c() {
            return super.c() && this.evaluateConditions();
        }

        /**
         * When you think "true" it should be interpreted as "Yes, the AI can continue its
         * stuff". When you think "false" it should be interpreted as "Nah, I should do something else".
         */
        private boolean evaluateConditions() {

            // Because this method will be used by
            // b() and c(), we can exit early if there's
            // no conditions. We don't want to iterate for
            // no reason.
            if (targetConditions == null && mobConditions == null) {
                return true;
            }

            try {
                // A missing Mythic target fails the goal. Each target condition is checked against
                // that target, then each mob condition against the mob, and any false ends the
                // evaluation.
                AbstractEntity target = entity.getTarget();
                if (target == null) return false;

                if (targetConditions != null)
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) {
                            return false;
                        }
                    }

                if (mobConditions != null)
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) {
                            return false;
                        }
                    }

                return true;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }

            // Only an Exception or Error gets here. It is printed and treated as a pass.
            return true;
        }
    }
}
