/*
 * Gives a creature the stock melee-attack goal through a subclass that adds no behaviour, passing
 * a speed modifier and whether to keep following a target it cannot see.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(
    name = "meleeAttack",
    aliases = {},
    description = "Path to the current target")
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier = 1D;
    private boolean followingTargetEvenIfNotSeen = true;

    public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // speedmodifier, speed and s are aliases, with a default of 1.
        this.speedModifier = mlc.getDouble(
            new String[] {"speedmodifier", "speed", "s"},
            1D);
        // When neither followUnseen nor fu is given, this becomes false, which replaces the
        // field's initial true.
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(
            new String[] {"followUnseen", "fu"},
            false);

    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new ModifiedMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), speedModifier, followingTargetEvenIfNotSeen);
    }
    
    // A static nested subclass that only forwards its arguments to the stock constructor and holds
    // no reference to the outer instance.
    protected static class ModifiedMeleeAttackGoal extends PathfinderGoalMeleeAttack {
        public ModifiedMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(mob, speedModifier, followingTargetEvenIfNotSeen);
        }
    }

}
