/*
 * Extends the range-keeping goal so that its a() and b() also require the configured skill
 * conditions to pass. The superclass constructor parses the speed and the squared ranges, then
 * this constructor parses the target and mob condition strings; isValid() is inherited. create()
 * builds a ConditionalMoveWithinDistanceOfTargetGoal, a subclass of the parent's inner goal whose
 * enclosing instance is this wrapper. Its inherited range check therefore uses the ranges this
 * wrapper parsed, and evaluateConditions reads this wrapper's lists.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

/**
 * Custom MoveWithinGoal ai goal that tries to move an entity within the target if the given conditions
 * are matched.
 */
@MythicAIGoal(name = "moveWithinDistanceOfTargetConditional", aliases = {"moveWithinConditional",
        "moveWithinDistanceOfTargetCond", "moveWithinCond"}, description = "Moves towards the target to be within a certain range while it "
        + "matches the given conditions")
public class MoveWithinConditionalGoal extends MoveWithinGoal {
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        // This must run first because it fills the speed and squared ranges that the inherited
        // inner goal reads.
        super(entity, line, mlc);

        // The fallback is the text "null"; the resulting string is parsed by the skill manager,
        // and the field stays null only if getString returns null.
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
        return new ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
    }

    public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinDistanceOfTargetGoal {
        public ConditionalMoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            super(mob);
        }

        @Override
        public boolean a() {
            // Because && short-circuits, conditions run only after the inherited a() has stored
            // the target from mob.j() and found it in range; a failing condition keeps a() false.
            return super.a() && evaluateConditions();
        }

        @Override
        public boolean b() {
            // b() requires the stored target to still be the same object, then the range, then the
            // conditions, and all of them are evaluated on every call.
            return super.b() && evaluateConditions();
        }

        private boolean evaluateConditions() {
            // With both lists null, the result equals the inherited check.
            if (targetConditions == null && mobConditions == null) {
                return true; // No conditions
            }

            try {
                // This target comes from the Mythic entity wrapper, not from the NMS target that
                // the inherited range check uses.
                AbstractEntity target = entity.getTarget();
                if (target == null) {
                    return false;
                }

                // Target conditions run before mob conditions, any false ends evaluation, and an
                // empty list passes.
                if (targetConditions != null) {
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) {
                            return false; // Fails to match target
                        }
                    }
                }

                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) {
                            return false; // Fails to match mob
                        }
                    }
                }

                return true; // Matches both
            } catch (Exception | Error ex) {
                // An Exception or Error from a condition is printed and counted as a pass, leaving
                // only the inherited checks in force.
                ex.printStackTrace();
                return true; // Conditions should not stop goal when broken
            }
        }
    }
}
