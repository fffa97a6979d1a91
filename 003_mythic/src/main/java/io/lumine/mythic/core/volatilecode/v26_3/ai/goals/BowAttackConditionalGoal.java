/*
 * Gives a mob a bow attack that runs only while configured conditions hold for the mob and its
 * current target. The constructor parses the target and mob condition lists from the config line.
 * create() builds a RangedBowAttackGoal subclass whose canUse and canContinueToUse first defer to
 * vanilla and then require evaluateConditions, which reads the enclosing instance's lists.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

@MythicAIGoal(
        name = "bowAttackConditional",
        aliases = {"skeletonBowAttackConditional", "bowshootConditional", "bowmasterConditional", "bowAttackCond"},
        description = "Bow attack the current target while it matches the given conditions"
)
public class BowAttackConditionalGoal extends BowAttackGoal {
    // Checked against the current target through evaluateToEntity. A null list means
    // evaluateConditions runs no target checks.
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public BowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The keys are tried in order, and the resulting string, the literal "null" default
        // included, goes to getConditions.
        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
        }

        // Mob conditions test only the mob itself, not its target.
        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    @Override
    public Goal create() {
        // The speed, interval and radius come from BowAttackGoal; unlike the plain ranged goal,
        // only a single interval is passed. The casts through Object always compile, but they fail
        // with ClassCastException if the handle is not a Monster.
        return new ConditionalRangedBowAttackGoal((Monster)(Object)(RangedAttackMob)(Object) PathfinderHolder.getNMSEntity(entity), speedModifier, this.attackIntervalMin, attackRadius);
    }

    // The type parameter mirrors the vanilla bound: the mob must be both a Monster and a
    // RangedAttackMob. As an inner class, it sees the enclosing goal's conditions.
    public class ConditionalRangedBowAttackGoal<T extends Monster & RangedAttackMob> extends RangedBowAttackGoal<T> {

        public ConditionalRangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
            super(mob, speedModifier, attackIntervalMin, attackRadius);
        }

        @Override
        public boolean canUse() {
            // Vanilla must agree first, so the conditions never run while the bow goal could not
            // start anyway.
            if (!super.canUse()) {
                return false;
            }

            return this.evaluateConditions();
        }

        @Override
        public boolean canContinueToUse() {
            // The conditions are re-evaluated on every continuation check, which ends the attack
            // as soon as one fails.
            if (!super.canContinueToUse()) {
                return false;
            }

            return this.evaluateConditions();
        }

        /**
         * Returns true if no lists are set and false if there is no target. Otherwise it walks the
         * target conditions and then the mob conditions, returning false at the first failure. For
         * example, if the first mob condition fails after all target conditions pass, the result
         * is false.
         */
        private boolean evaluateConditions() {
            if (BowAttackConditionalGoal.this.targetConditions == null && BowAttackConditionalGoal.this.mobConditions == null) {
                return true;
            } else {
                try {
                    // Without a target nothing can be evaluated, so the goal does not run.
                    AbstractEntity target = BowAttackConditionalGoal.this.entity.getTarget();
                    if (target == null) {
                        return false;
                    } else {
                        if (BowAttackConditionalGoal.this.targetConditions != null) {
                            for (SkillCondition cond : BowAttackConditionalGoal.this.targetConditions) {
                                if (!cond.evaluateToEntity(BowAttackConditionalGoal.this.entity, target)) {
                                    return false;
                                }
                            }
                        }

                        if (BowAttackConditionalGoal.this.mobConditions != null) {
                            for (SkillCondition cond : BowAttackConditionalGoal.this.mobConditions) {
                                if (!cond.evaluateEntity(BowAttackConditionalGoal.this.entity)) {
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
