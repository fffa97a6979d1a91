/*
 * Adds a bow attack goal that is gated by two condition lists: one checked against the mob's
 * current target and one checked against the mob itself. The lists are parsed once in the
 * constructor, after the parent has read speed, interval and radius. create() wraps the NMS entity
 * in an inner subclass of PathfinderGoalBowShoot. Its a() and b() both require the parent's result
 * and a passing condition check, and that check reads the enclosing instance's lists.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalBowShoot;
import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.IRangedEntity;

@MythicAIGoal(
        name = "bowAttackConditional",
        aliases = {
                "skeletonBowAttackConditional", "bowshootConditional", "bowmasterConditional", "bowAttackCond"
        },
        description = "Bow attack the current target while it matches the given conditions")
public class BowAttackConditionalGoal extends BowAttackGoal {

    // A null list disables that group of checks. A non-null list is shared by every goal that
    // create() returns.
    protected List<SkillCondition> targetConditions = null, mobConditions = null;

    public BowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The fallback value is the four-character text "null", not a null reference, and that
        // text is what reaches getConditions when no key is given.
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
        // The cast requires the entity to be both an EntityMonster and an IRangedEntity. Only the
        // minimum interval is passed, because the parent goal's constructor takes a single
        // interval.
        return new ConditionalRangedBowAttackGoal<>((EntityMonster & IRangedEntity) PathfinderHolder.getNMSEntity(this.entity), this.speedModifier,
                this.attackIntervalMin, this.attackRadius);
    }

    public class ConditionalRangedBowAttackGoal<T extends EntityMonster & IRangedEntity> extends PathfinderGoalBowShoot<T> {

        public ConditionalRangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
            super(mob, speedModifier, attackIntervalMin, attackRadius);

        }

        @Override
        public boolean a() {
            // The parent's check runs first, and the conditions are only evaluated when it returns
            // true.
            return super.a() && this.evaluateConditions();
        }

        @Override
        public boolean b() {
            // The same gate is applied while the goal keeps running, so a target that stops
            // matching ends the attack.
            return super.b() && this.evaluateConditions();
        }

        /**
         * Without a target the result is false whenever any list exists. Each target condition
         * gets both the mob and the target, while each mob condition gets only the mob.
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
                // Any Exception or Error is printed and the check passes, which leaves the goal
                // usable.
                ex.printStackTrace();
                return true;
            }
            return true;
        }

    }

}
