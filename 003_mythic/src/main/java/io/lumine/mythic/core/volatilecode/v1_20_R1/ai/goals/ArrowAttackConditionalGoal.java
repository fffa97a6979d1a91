/*
 * Adds a ranged attack goal that only starts, and only keeps running, while the mob's current
 * target passes the configured target conditions and the mob itself passes the configured mob
 * conditions. The parent constructor reads the attack settings first, and then this constructor
 * parses the two condition lists. create() builds the inner goal, which reads those lists from the
 * enclosing instance each time it checks them. Its a() and b() both add the same condition check
 * on top of the parent goal's own result.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalArrowAttack;
import net.minecraft.world.entity.monster.IRangedEntity;

@MythicAIGoal(
        name = "arrowAttackConditional",
        aliases = {
                "rangedAttackConditional", "arrowAttackCond", "rangedAttackCond"
        },
        description = "Ranged attack the current target while it matches the given conditions")
public class ArrowAttackConditionalGoal extends ArrowAttackGoal {

    // Both lists are parsed once, in the constructor, and every goal built by create() reads them.
    // A null list means that group of conditions is skipped.
    protected List<SkillCondition> targetConditions = null, mobConditions = null;

    public ArrowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The keys are tried in the order shown. When none is set, the literal text "null" is
        // passed on to getConditions.
        String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"},
                "null");
        if (targetConditionString != null) {
            targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);
        }
        String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"},
                "null");
        if (mobConditionString != null) {
            mobConditions = this.getPlugin().getSkillManager().getConditions(
                    mobConditionString);
        }
    }

    @Override
    public PathfinderGoal create() {
        // The NMS entity is cast to IRangedEntity, so an entity that does not implement it fails
        // here with a ClassCastException.
        return new ConditionalRangedAttackGoal((IRangedEntity) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier,
                this.attackIntervalMin, this.attackIntervalMax, this.attackRadius);
    }

    public class ConditionalRangedAttackGoal extends PathfinderGoalArrowAttack {

        public ConditionalRangedAttackGoal(IRangedEntity mob, double speedModifier, int attackIntervalMin,
                                           int attackIntervalMax, float attackRadius) {
            super(mob, speedModifier, attackIntervalMin, attackIntervalMax, attackRadius);

        }

        @Override
        public boolean a() {
            // The && short-circuits, so the conditions are only evaluated once the parent goal
            // already allows the goal.
            return super.a() && this.evaluateConditions();
        }

        @Override
        public boolean b() {
            return super.b() && this.evaluateConditions();
        }

        /**
         * Returns true when both lists are null and false when there is no target. Otherwise it
         * stops at the first failing condition and checks target conditions first, so with target
         * list [A, B] and A false, neither B nor any mob condition runs.
         */
        private boolean evaluateConditions() {
            if (targetConditions == null && mobConditions == null)
                return true;
            try {
                AbstractEntity target = entity.getTarget();
                if (target == null)
                    return false;

                if (targetConditions != null) {
                    for (SkillCondition cond : targetConditions)
                        if (!cond.evaluateToEntity(entity, target))
                            return false;
                }
                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions)
                        if (!cond.evaluateEntity(entity))
                            return false;
                }
            } catch (Exception | Error ex) {
                // A condition that throws is logged and counted as passed, so an error inside a
                // condition never stops the attack.
                ex.printStackTrace();
                return true;
            }
            return true;
        }

    }

}
