/*
 * Configures a melee attack goal for creature mobs from a mob's config line. The constructor reads
 * a movement speed, whether to keep chasing unseen targets and an attack reach. create passes
 * these values into a vanilla melee attack subclass, which replaces the reach calculation with the
 * configured reach plus a value taken from the target.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R3.ai.PathfinderHolder;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

@MythicAIGoal(
        name = "meleeAttack",
        aliases = {},
        description = "Path to the current target"
)
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier = 1.0;
    // Both initializers are overwritten in the constructor, so an omitted option yields speed 1.0
    // and followUnseen false.
    private boolean followingTargetEvenIfNotSeen = true;

    private final double attackReachModifier;

    public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speedModifier = mlc.getDouble(new String[] {"speedmodifier", "speed", "s"}, 1.0D);
        this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] {"followUnseen", "fu"}, false);

        // Defaults to 4.0. It is fixed per instance and used each time the reach is computed.
        this.attackReachModifier = mlc.getDouble(new String[] {"attackReachModifier", "attackReach", "ar"}, 4.0D);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        // Each call builds a fresh goal from the values read at construction.
        return new ModifiedMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), this.speedModifier, this.followingTargetEvenIfNotSeen, this.attackReachModifier);
    }

    protected static class ModifiedMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.MeleeAttackGoal {
        private final double attackReach;

        public ModifiedMeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followTargetEvenIfNotSeen, double attackReach) {
            super(mob, speedModifier, followTargetEvenIfNotSeen);

            this.attackReach = attackReach;
        }

        // Configured reach added on top of the target's own size value
        protected double a(LivingEntity target) {
            // Example: a reach of 4.0 and a target value of 0.6 give 4.6.
            return this.attackReach + target.dc();
        }
    }
}
