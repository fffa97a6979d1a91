/*
 * Gives a mob a crossbow attack gated by target and mob conditions from the goal's config line.
 * create() builds a RangedCrossbowAttackGoal subclass that asks vanilla first and then
 * evaluateConditions on each start and continue check. Its stop() keeps a living target instead of
 * dropping it when the goal ends.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

@MythicAIGoal(
        name = "crossbowAttackConditional",
        aliases = {"crossbowAttackCond"},
        description = "Crossbow attack the current target while it matches the given conditions"
)
public class CrossbowAttackConditionalGoal extends CrossbowAttackGoal {
    // Checked against the current target through evaluateToEntity. A null list means
    // evaluateConditions runs no target checks.
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public CrossbowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The keys are tried in order, and the returned string, including the literal "null"
        // default, is passed to getConditions.
        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
        }

        // Mob conditions test only the mob itself.
        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    @Override
    public Goal create() {
        // The speed and radius come from CrossbowAttackGoal. The casts through Object always
        // compile, but they throw ClassCastException if the handle is not a Monster.
        return new ConditionalRangedCrossbowAttackGoal((Monster)(Object)(CrossbowAttackMob)(RangedAttackMob)(Object) PathfinderHolder.getNMSEntity(entity), speedModifier, attackRadius);
    }

    // The bound requires the mob to be a Monster, a RangedAttackMob and a CrossbowAttackMob,
    // matching the vanilla goal.
    public class ConditionalRangedCrossbowAttackGoal<T extends Monster & RangedAttackMob & CrossbowAttackMob> extends RangedCrossbowAttackGoal<T> {
        /**
         * Kept so stop() can read and restore the target.
         */
        private final T mob;

        public ConditionalRangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
            super(mob, speedModifier, attackRadius);
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            // Vanilla must allow the attack before any condition runs.
            if (!super.canUse()) {
                return false;
            }

            return this.evaluateConditions();
        }

        @Override
        public boolean canContinueToUse() {
            // A failing condition here ends the goal, which leads to stop().
            if (!super.canContinueToUse()) {
                return false;
            }

            return this.evaluateConditions();
        }

        @Override
        public void stop() {
            // The target is read before super.stop(), which may clear it, so it can be restored
            // afterwards.
            LivingEntity target = mob.getTarget();
            super.stop();

            // Restoring the target only if it is still alive means a condition failure stops the
            // crossbow attack without making the mob forget a living target. For example, if the
            // conditions fail while the target still lives, the mob keeps targeting it.
            if (target != null && target.isAlive()) {
                mob.setTarget(target);
            }
        }

        /**
         * Returns true when no lists are set and false with no target. Otherwise each target
         * condition and then each mob condition must pass, and the first failure gives false.
         */
        private boolean evaluateConditions() {
            if (CrossbowAttackConditionalGoal.this.targetConditions == null && CrossbowAttackConditionalGoal.this.mobConditions == null) {
                return true;
            } else {
                try {
                    // A missing target fails the check even if only mob conditions exist.
                    AbstractEntity target = CrossbowAttackConditionalGoal.this.entity.getTarget();
                    if (target == null) {
                        return false;
                    } else {
                        if (CrossbowAttackConditionalGoal.this.targetConditions != null) {
                            for (SkillCondition cond : CrossbowAttackConditionalGoal.this.targetConditions) {
                                if (!cond.evaluateToEntity(CrossbowAttackConditionalGoal.this.entity, target)) {
                                    return false;
                                }
                            }
                        }

                        if (CrossbowAttackConditionalGoal.this.mobConditions != null) {
                            for (SkillCondition cond : CrossbowAttackConditionalGoal.this.mobConditions) {
                                if (!cond.evaluateEntity(CrossbowAttackConditionalGoal.this.entity)) {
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
