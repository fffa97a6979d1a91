/*
 * Wraps the standard move-towards-target goal so that it only starts, or keeps running, while the
 * entity's current target passes a list of skill conditions. The constructor reads the speed, the
 * maximum range and a condition string. The skill manager turns that string into the condition
 * list held by the outer class. The inner goal's b() and c() first defer to the parent check, so
 * the conditions are evaluated only when the parent would already allow the goal.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMoveTowardsTarget;

@MythicAIGoal(name = "moveTowardsTargetConditional", aliases = "moveTowardsTargetCond", description = "Path to the current target")
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private float maxRange;
    protected List<SkillCondition> targetConditions = null;

    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0D);
        this.maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32.0F);

        String targetConditionString = mlc.getString(new String[]{"targetconditions","conditions","cond","c"},"null");
        if (targetConditionString != null) {
            targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
        }

    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(entity), this.speedModifier, this.maxRange);
    }
    public class PathfinderGoalMoveTowardsTargetIf extends PathfinderGoalMoveTowardsTarget {
        public PathfinderGoalMoveTowardsTargetIf(EntityCreature mob, double speedModifier, float maxRange) {
            super(mob,speedModifier,maxRange);
        }

        @Override
        public boolean b() {
            if (super.b()) {
                return evaluateConditions();
            }
            return false;
        }
        @Override
        public boolean c() {
            if (super.c()) {
                return evaluateConditions();
            }
            return false;
        }
        /**
         * Returns false when there is no target, or when any condition fails for the entity
         * against its target. Conditions are checked in list order, stopping at the first failure,
         * so an empty list passes. If anything is thrown, including an Error, the stack trace is
         * printed and true is returned. The goal then carries on as if every condition had passed.
         */
        private boolean evaluateConditions() {
            try {
                final AbstractEntity target = entity.getTarget();
                if (target == null) {
                    return false;
                }
                for (SkillCondition cond : targetConditions) {
                    if (!cond.evaluateToEntity(entity, target)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
            return true;
        }
    }
}
