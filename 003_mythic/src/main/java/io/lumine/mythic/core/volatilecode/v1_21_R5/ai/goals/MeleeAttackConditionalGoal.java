/*
 * Lets a mob melee its target through the vanilla melee-attack goal only while extra skill
 * conditions hold. The constructor reads the speed modifier, the follow-unseen flag and two
 * condition strings: one is tested against the target and one against the mob itself. create()
 * wraps the NMS creature in an inner subclass. That subclass ANDs both of the vanilla checks it
 * overrides, b() and c(), with evaluateConditions(). evaluateConditions() reads the outer
 * instance's condition lists and Mythic entity, so those fields are shared by the goal the game
 * runs.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(
        name = "meleeAttackConditional",
        aliases = {"meleeAttackCond"},
        description = "Melee attack the current target while it matches the given conditions"
)
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private boolean followingTargetEvenIfNotSeen;
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0);
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, false);

        // The default is the text "null", not a null reference. Whatever getConditions returns for
        // that text becomes the list, so the fields stay null only if getString or getConditions
        // returns null.
        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);
        }

        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = this.getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    public boolean isValid() {
        // Only creatures qualify, since create() passes the entity to a goal whose constructor
        // takes an EntityCreature.
        return this.entity.isCreature();
    }

    public PathfinderGoal create() {
        return new ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.followingTargetEvenIfNotSeen);
    }

    public class ConditionalMeleeAttackGoal extends PathfinderGoalMeleeAttack {

        public ConditionalMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
        }

        @Override
        public boolean b() {
            // The vanilla check runs first, so the conditions are evaluated only when it already
            // passes. A failing condition then vetoes it.
            return super.b() && this.evaluateConditions();
        }

        @Override
        public boolean c() {
            return super.c() && this.evaluateConditions();
        }

        /**
         * When you think "true" it should be interpreted as "Yes, the AI can continue its
         * stuff". When you think "false" it should be interpreted as "Nah, I should do something else".
         */
        private boolean evaluateConditions() {

            // Because this method will be used by
            // b() and c(), we can exit early if there's
            // no conditions. We don't want to iterate for
            // no reason.
            if (targetConditions == null && mobConditions == null) {
                return true;
            }

            try {
                // The target comes from the Mythic entity, not from the vanilla goal. Target
                // conditions are tested first, then mob conditions, and the first failure returns
                // false. An Exception or Error is printed and yields true, so a broken condition
                // does not stop the attack.
                AbstractEntity target = entity.getTarget();
                if (target == null) return false;

                if (targetConditions != null)
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) {
                            return false;
                        }
                    }

                if (mobConditions != null)
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) {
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
