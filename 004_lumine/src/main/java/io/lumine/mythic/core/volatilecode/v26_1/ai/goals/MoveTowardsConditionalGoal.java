/*
 * Moves a mob toward its current target using the vanilla move-towards-target goal. The goal is
 * gated by a list of skill conditions evaluated against that target. The constructor reads the
 * speed, the range and a condition string, and resolves the string once into SkillCondition
 * objects. Each vanilla start or continue check is then also run through those conditions, so the
 * mob stops following a target once any condition fails.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
        name = "moveTowardsTargetConditional",
        aliases = "moveTowardsTargetCond",
        description = "Path to the current target"
)
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier;
    private float maxRange;

    /**
     * Stays null only if no condition list was resolved; it is iterated by evaluateConditions on
     * every check.
     */
    protected List<SkillCondition> targetConditions = null;

    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0);
        // Maximum distance handed to the vanilla goal; the default is 32.
        this.maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32.0F);
        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);
        }

    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        return new MoveTowardsConditionalGoal.PathfinderGoalMoveTowardsTargetIf(
                PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.maxRange);
    }

    public class PathfinderGoalMoveTowardsTargetIf extends net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal {
        public PathfinderGoalMoveTowardsTargetIf(PathfinderMob mob, double speedModifier, float maxRange) {
            super(mob, speedModifier, maxRange);
        }

        @Override
        public boolean canUse() {
            boolean result = super.canUse();
            if (result) {
                // Conditions run only after the vanilla check passes, so they are skipped when
                // there is no target or it is out of range.
                return this.evaluateConditions();
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            boolean result = super.canContinueToUse();
            if (result) {
                // Re-evaluated on every continue check, so a target that stops satisfying a
                // condition mid-chase ends the goal.
                return this.evaluateConditions();
            }
            return false;
        }

        private boolean evaluateConditions() {
            try {
                // Reads the target through the plugin's entity wrapper, not the vanilla mob. A
                // null target fails the check outright.
                AbstractEntity target = MoveTowardsConditionalGoal.this.entity.getTarget();
                if (target == null) {
                    return false;
                }
                for (SkillCondition cond : MoveTowardsConditionalGoal.this.targetConditions) {
                    // Each condition is tested with this mob as caster and the target as subject;
                    // the first failure short-circuits to false, and an empty list passes.
                    if (!cond.evaluateToEntity(MoveTowardsConditionalGoal.this.entity, target)) {
                        return false;
                    }
                }
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
            return true;
        }
    }
}
