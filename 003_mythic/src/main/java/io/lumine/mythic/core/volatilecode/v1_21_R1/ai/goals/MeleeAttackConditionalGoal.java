/*
 * Adds a melee attack AI goal whose start and continue checks also require configured skill
 * conditions to pass. The constructor reads the speed, the follow-unseen flag and two condition
 * lists from the config line. create() builds the inner goal from the speed and flag, and that
 * inner instance reads both lists from its enclosing goal through evaluateConditions. Each check
 * runs the inherited melee test first and evaluates conditions only when that test passes.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(name = "meleeAttackConditional", aliases = "meleeAttackCond", description = "Melee attack the current target while it matches the given conditions")
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier;
    private boolean followingTargetEvenIfNotSeen;
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Without these keys the speed modifier is 1 and an unseen target is not followed.
        speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1);
        followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, false);
        // Conditions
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
    public boolean isValid() {
        // Restricts the goal to creatures, matching the EntityCreature that the inner goal's
        // constructor takes.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.followingTargetEvenIfNotSeen);
    }

    public class ConditionalMeleeAttackGoal extends PathfinderGoalMeleeAttack {

        public ConditionalMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
        }

        @Override
        public boolean b() {
            // The && short-circuits, so conditions are evaluated only after the inherited check
            // has already passed.
            return super.b() && evaluateConditions();
        }

        @Override
        public boolean c() {
            // The same gate on c() means conditions are rechecked here too, not only in b().
            return super.c() && evaluateConditions();
        }

        private boolean evaluateConditions() {
            // With no lists configured the goal acts like the plain melee attack and passes even
            // without a target.
            if (targetConditions == null && mobConditions == null) return true;
            try {
                // Conditions are checked against the target reported by the wrapped
                // AbstractEntity.
                AbstractEntity target = entity.getTarget();
                if (target == null) return false;

                // Target conditions run first, then mob conditions, and the first failing
                // condition returns false.
                if (targetConditions != null) {
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) return false;
                    }
                }
                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) return false;
                    }
                }
                return true;
            } catch (Exception | Error ex) {
                // Any exception or error thrown while evaluating is printed and counted as a pass,
                // so a broken condition leaves the attack running instead of cancelling it.
                ex.printStackTrace();
                return true;
            }
        }
    }
}
