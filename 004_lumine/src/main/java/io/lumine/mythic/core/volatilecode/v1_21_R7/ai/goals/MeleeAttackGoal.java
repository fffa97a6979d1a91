/*
 * Makes a creature chase and melee-attack its target. It builds a PathfinderGoalMeleeAttack
 * subclass with a speed modifier and a follow-unseen flag, both read from the config line.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(name = "meleeAttack", aliases = {}, description = "Path to the current target")
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private boolean followingTargetEvenIfNotSeen;

    public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = 1.0;
        this.followingTargetEvenIfNotSeen = true;
        // These config reads replace the assignments just above. Speed can be set with
        // speedmodifier, speed or s, and defaults to 1.0.
        this.speedModifier = mlc.getDouble(new String[] { "speedmodifier", "speed", "s" }, 1.0);
        // The keys are followUnseen or fu, with a default of false. When the key is absent, the
        // field ends up false even though it was first set to true.
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] { "followUnseen", "fu" }, false);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new ModifiedMeleeAttackGoal(PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.followingTargetEvenIfNotSeen);
    }

    // A static nested subclass that only forwards its three arguments to PathfinderGoalMeleeAttack
    // and overrides nothing, so it behaves exactly like its superclass.
    protected static class ModifiedMeleeAttackGoal extends PathfinderGoalMeleeAttack {
        public ModifiedMeleeAttackGoal(EntityCreature entity, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(entity, speedModifier, followingTargetEvenIfNotSeen);
        }
    }
}
