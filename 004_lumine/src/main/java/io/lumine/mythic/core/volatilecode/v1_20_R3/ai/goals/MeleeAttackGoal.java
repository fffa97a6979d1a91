/*
 * Offers a meleeAttack goal for creature entities. It builds the native PathfinderGoalMeleeAttack
 * with a speed modifier and a follow-unseen flag read from the line config. The nested subclass
 * only forwards its constructor arguments.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(
        name = "meleeAttack",
        aliases = {},
        description = "Path to the current target"
)

/**
 * Very simple proof-of-concept melee attack.
 */
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier = 1.0;
    // Both initial values are overwritten in the constructor, and the config default for
    // followUnseen is false, so the flag is false unless set.
    private boolean followingTargetEvenIfNotSeen = true;

    public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0D);
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, false);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        // The two fields are read when create() runs, after the constructor has set them.
        return new ModifiedMeleeAttackGoal(PathfinderHolder.getNMSEntity(this.entity), speedModifier, followingTargetEvenIfNotSeen);
    }

    protected static class ModifiedMeleeAttackGoal extends PathfinderGoalMeleeAttack {
        public ModifiedMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
        }
    }
}
