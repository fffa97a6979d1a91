/*
 * Adds a crossbow attack goal that runs only while the mob's target and the mob itself pass their
 * configured conditions. The constructor parses both condition lists after the parent has read
 * speed and radius. create() builds the inner goal, whose a() and b() put the condition check on
 * top of the parent's result. When the goal stops, d() reads the mob's target before the parent's
 * stop logic runs and may set it back afterwards.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalCrossbowAttack;
import net.minecraft.world.entity.monster.EntityMonster;
import net.minecraft.world.entity.monster.ICrossbow;
import net.minecraft.world.entity.monster.IRangedEntity;

@MythicAIGoal(
        name = "crossbowAttackConditional",
        aliases = {
                "crossbowAttackCond"
        },
        description = "Crossbow attack the current target while it matches the given conditions")
public class CrossbowAttackConditionalGoal extends CrossbowAttackGoal {

    // Parsed once per config line. Null means no checks of that kind, and the inner goal reads
    // these fields live from the enclosing instance.
    protected List<SkillCondition> targetConditions = null, mobConditions = null;

    public CrossbowAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // When none of the four keys is present, the string "null" is passed to getConditions.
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
        // The NMS entity must satisfy all three types at once, or the cast throws a
        // ClassCastException before the goal exists.
        return new ConditionalRangedCrossbowAttackGoal<>((EntityMonster & IRangedEntity & ICrossbow) PathfinderHolder.getNMSEntity(this.entity),
                this.speedModifier,
                this.attackRadius);
    }

    public class ConditionalRangedCrossbowAttackGoal<T extends EntityMonster & IRangedEntity & ICrossbow> extends PathfinderGoalCrossbowAttack<T> {

        /**
         * The mob is kept here so that d() can read and set its target.
         */
        private final T mob;

        public ConditionalRangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
            super(mob, speedModifier, attackRadius);
            this.mob = mob;

        }

        @Override
        public boolean a() {
            // Short-circuit evaluation skips the conditions whenever the parent goal already
            // refuses to start.
            return super.a() && this.evaluateConditions();
        }

        @Override
        public boolean b() {
            // Checked again on every continue test, so the goal ends as soon as one condition
            // fails.
            return super.b() && this.evaluateConditions();
        }

        @Override
        public void d() {
            // Restore the target that the parent goal clears when stopping
            EntityLiving target = mob.j();
            // The target has to be read before super.d() runs, because reading it afterwards would
            // only return whatever the parent left behind.
            super.d();
            // The saved target is passed to h() only when it is non-null and bs() holds for it.
            // Otherwise nothing is restored.
            if (target != null && target.bs())
                mob.h(target);
        }

        /**
         * The result is false if there is no target while lists exist. Target conditions run
         * before mob conditions, and the first false value ends the check.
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
                // An exception or error is printed and treated as a pass, so the goal carries on.
                ex.printStackTrace();
                return true;
            }
            return true;
        }

    }

}
