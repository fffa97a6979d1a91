/*
 * Lets a creature's melee-attack goal run only while configured conditions hold. The wrapper reads
 * a speed, a follow-unseen flag and two condition lists from the line config. create() then builds
 * a PathfinderGoalMeleeAttack subclass on the creature's NMS entity. That inner goal combines each
 * of the parent's a() and b() results with evaluateConditions(). evaluateConditions() reads the
 * outer instance's condition lists and entity, so the constructor must set them up before create()
 * is called.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(name = "meleeAttackConditional", aliases = {"meleeAttackCond"}, description = "Melee attack the current target while it matches the given conditions")
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    // Passed straight to the melee goal's constructor; it defaults to 1.0 when none of
    // speedmodifier, speed or s is given.
    private double speedModifier;
    private boolean followingTargetEvenIfNotSeen;

    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0D);
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, false);

        // The skill manager parses each condition string into a list. A list left null is skipped
        // during evaluation, and if both lists are null every evaluation passes.
        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
        }

        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    @Override
    public boolean isValid() {
        // Only creature entities are accepted, since the goal built in create() takes an
        // EntityCreature.
        return entity.isCreature();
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
        public boolean a() {
            // The && short-circuits, so conditions are evaluated only when the parent's check has
            // already passed.
            return super.a() && evaluateConditions();
        }

        @Override
        public boolean b() {
            return super.b() && evaluateConditions();
        }

        private boolean evaluateConditions() {
            // With no condition lists at all the result is true, even when there is no target.
            if (targetConditions == null && mobConditions == null) {
                return true;
            }
            try {
                AbstractEntity target = entity.getTarget();
                // Once either list is set, a missing target fails the check, so mob-only
                // conditions also need a target to pass.
                if (target == null) {
                    return false;
                }
                if (targetConditions != null) {
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) {
                            return false;
                        }
                    }
                }
                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
                return true;
            }
        }
    }
}
