/*
 * Gives a mob a ranged attack that starts, and keeps going, only while configured conditions hold
 * for the mob and its current target. The constructor reads two condition lists from the goal's
 * config line. create() wraps the mob's handle in a vanilla RangedAttackGoal subclass. That
 * subclass lets the vanilla checks decide first and then runs evaluateConditions against the
 * enclosing instance's lists.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;

@MythicAIGoal(
        name = "arrowAttackConditional",
        aliases = {"rangedAttackConditional", "arrowAttackCond", "rangedAttackCond"},
        description = "Ranged attack the current target while it matches the given conditions"
)
public class ArrowAttackConditionalGoal extends ArrowAttackGoal {
    // Checked against the current target through evaluateToEntity. A null list means
    // evaluateConditions runs no target checks.
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public ArrowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The keys are tried in the listed order. Whatever string comes back, including the
        // literal "null" default, is passed to the skill manager's getConditions.
        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
        }

        // Mob conditions are read the same way, but each one tests only the mob itself.
        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    @Override
    public Goal create() {
        // The speed, the attack interval bounds and the radius come from ArrowAttackGoal. The cast
        // through Object always compiles, but it throws ClassCastException here if the handle is
        // not a RangedAttackMob.
        return new ConditionalRangedAttackGoal((RangedAttackMob)(Object) PathfinderHolder.getNMSEntity(entity), speedModifier, this.attackIntervalMin, this.attackIntervalMax, attackRadius);
    }

    // This is a non-static inner class, so each instance reads the enclosing goal's entity and
    // condition lists.
    public class ConditionalRangedAttackGoal extends RangedAttackGoal {

        public ConditionalRangedAttackGoal(RangedAttackMob mob, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) {
            super(mob, speedModifier, attackIntervalMin, attackIntervalMax, attackRadius);
        }

        @Override
        public boolean canUse() {
            // The vanilla checks run first, so the conditions are evaluated only when the mob
            // would otherwise start attacking.
            if (!super.canUse()) {
                return false;
            }

            return this.evaluateConditions();
        }

        @Override
        public boolean canContinueToUse() {
            // The conditions are checked again whenever vanilla asks whether to continue, so the
            // attack stops on the first tick a condition fails.
            if (!super.canContinueToUse()) {
                return false;
            }

            return this.evaluateConditions();
        }

        /**
         * Returns true when neither list is set and false when there is no target. Otherwise every
         * target condition and then every mob condition must pass, and the first failure returns
         * false. For example, with two target conditions where the second fails, the result is
         * false and no mob condition is evaluated.
         */
        private boolean evaluateConditions() {
            if (ArrowAttackConditionalGoal.this.targetConditions == null && ArrowAttackConditionalGoal.this.mobConditions == null) {
                return true;
            } else {
                try {
                    // A missing target fails the check even when only mob conditions are
                    // configured.
                    AbstractEntity target = ArrowAttackConditionalGoal.this.entity.getTarget();
                    if (target == null) {
                        return false;
                    } else {
                        if (ArrowAttackConditionalGoal.this.targetConditions != null) {
                            for (SkillCondition cond : ArrowAttackConditionalGoal.this.targetConditions) {
                                if (!cond.evaluateToEntity(ArrowAttackConditionalGoal.this.entity, target)) {
                                    return false;
                                }
                            }
                        }

                        if (ArrowAttackConditionalGoal.this.mobConditions != null) {
                            for (SkillCondition cond : ArrowAttackConditionalGoal.this.mobConditions) {
                                if (!cond.evaluateEntity(ArrowAttackConditionalGoal.this.entity)) {
                                    return false;
                                }
                            }
                        }

                        return true;
                    }
                } catch (Exception | Error ex) {
                    ex.printStackTrace();
                    return true;
                }
            }
        }

    }

}
