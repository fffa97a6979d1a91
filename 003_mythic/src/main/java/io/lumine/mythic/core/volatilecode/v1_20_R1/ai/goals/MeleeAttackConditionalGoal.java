/*
 * Builds a melee-attack pathfinder goal whose a() and b() checks also require configured skill
 * conditions to pass. The constructor reads the speed, the follow-unseen flag and two condition
 * strings from the line config. create() then builds a ConditionalMeleeAttackGoal for the NMS
 * entity. That inner goal is a non-static inner class, so it reads this wrapper's entity and
 * condition lists directly; the conditions it checks are the ones parsed when this wrapper was
 * built.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

/**
 * Custom MeleeAttackGoal that tries to Melee Attack the target if it matches the given conditions.
 */
@MythicAIGoal(name = "meleeAttackConditional", aliases = {"meleeAttackCond"}, description = "Melee attack the current target while it "
        + "matches the given conditions")
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private boolean followingTargetEvenIfNotSeen;
    // Null means no target conditions; evaluateConditions skips a null list, and when both lists
    // are null it passes without needing a target.
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0);
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, false);

        // The fallback is the text "null", and whatever string comes back is handed to the skill
        // manager to parse; the field stays null only if getString itself returns null.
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
        // create() hands the NMS entity to a constructor typed on EntityCreature, so the goal is
        // offered only for creature entities.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), speedModifier, followingTargetEvenIfNotSeen);
    }

    public class ConditionalMeleeAttackGoal extends PathfinderGoalMeleeAttack {
        public ConditionalMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
        }

        @Override
        public boolean a() {
            // Because && short-circuits, conditions run only after the inherited check passes, and
            // a failing condition makes a() false even when the inherited check passes.
            return super.a() && evaluateConditions();
        }

        @Override
        public boolean b() {
            // The same gate applies to b(), so conditions are evaluated again on every b() call,
            // not just once in a().
            return super.b() && evaluateConditions();
        }

        private boolean evaluateConditions() {
            // With no lists configured, the goal behaves exactly like the inherited one, even when
            // there is no target.
            if (targetConditions == null && mobConditions == null) {
                return true; // No conditions
            }

            try {
                // The target comes from the Mythic entity wrapper rather than the NMS mob; when
                // any list is configured, a missing target fails the check.
                AbstractEntity target = entity.getTarget();
                if (target == null) {
                    return false;
                }

                // Target conditions run first, in list order, each given the mob and the target;
                // the first false skips every later target condition and all mob conditions, while
                // an empty list passes.
                if (targetConditions != null) {
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) {
                            return false; // Fails to match target
                        }
                    }
                }

                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) {
                            return false; // Fails to match mob
                        }
                    }
                }

                return true; // Matches both
            } catch (Exception | Error ex) {
                ex.printStackTrace();
                return true; // Conditions should not stop goal when broken
            }
        }
    }
}
