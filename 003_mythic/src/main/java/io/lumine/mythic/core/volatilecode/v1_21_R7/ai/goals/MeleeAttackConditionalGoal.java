/*
 * Adds a melee attack goal that runs only while configured conditions hold. The constructor reads
 * a speed modifier, a follow-unseen flag and two condition lists. create() builds the inner
 * ConditionalMeleeAttackGoal on the creature's server-side entity. That subclass gates the
 * parent's b() and c() checks with evaluateConditions(), which reads the outer object's lists each
 * time it runs.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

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
    // Target conditions are tested with the mob as caster against its current target, while mob
    // conditions are tested on the mob alone. A null list is skipped by evaluateConditions().
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[] { "speedmodifier", "speed", "s" }, 1);
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] { "followUnseen", "fu" }, false);

        // Whatever getConditions returns for this text becomes the target list.
        // evaluateConditions() skips a list only when it is null.
        String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
        if(targetConditionString != null)
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);

        String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if(mobConditionString != null)
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
    }

    @Override
    public boolean isValid()
    {
        // Must be a mob in order for this to be useful.
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create()
    {
        return new MeleeAttackConditionalGoal.ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), this.speedModifier, this.followingTargetEvenIfNotSeen);
    }

    public class ConditionalMeleeAttackGoal extends PathfinderGoalMeleeAttack
    {

        /**
         * Speed and the follow flag go straight to the parent constructor. This class adds no
         * state of its own and reaches the condition lists through the enclosing instance.
         */
        public ConditionalMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
        }

        @Override
        public boolean b() {
            // The parent check runs first and && short-circuits, so conditions are evaluated only
            // when the parent already accepts. c() follows the same order.
            return super.b() && this.evaluateConditions();
        }

        @Override
        public boolean c() {
            return super.c() && this.evaluateConditions();
        }

        /**
         * Returns true when neither list is set. Otherwise it needs a current target from the
         * wrapper entity, and every target condition and then every mob condition must pass, with
         * the first failure returning false. A mob with no target fails even if only mob
         * conditions are configured.
         */
        private boolean evaluateConditions() {
            if(MeleeAttackConditionalGoal.this.targetConditions == null && MeleeAttackConditionalGoal.this.mobConditions == null)
                return true;

            try
            {
                // The target comes from the wrapper entity, not from the parent goal's own state.
                AbstractEntity target = MeleeAttackConditionalGoal.this.entity.getTarget();
                if(target == null)
                    return false;

                if(MeleeAttackConditionalGoal.this.targetConditions != null) {
                    for(SkillCondition cond : MeleeAttackConditionalGoal.this.targetConditions) {
                        if(!cond.evaluateToEntity(MeleeAttackConditionalGoal.this.entity, target))
                            return false;
                    }
                }

                if(MeleeAttackConditionalGoal.this.mobConditions != null) {
                    for(SkillCondition cond : MeleeAttackConditionalGoal.this.mobConditions) {
                        if(!cond.evaluateEntity(MeleeAttackConditionalGoal.this.entity))
                            return false;
                    }
                }

                return true;
            } catch (Exception | Error ex) {
                ex.printStackTrace();

                // Don't cancel the goal if it errors out
                return true;
            }
        }
    }
}
