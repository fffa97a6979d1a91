/*
 * Runs the native melee-attack goal on creatures. The speed, whether to follow unseen targets, and
 * the attack reach all come from the config line. create passes the three values to
 * ModifiedMeleeAttackGoal. That class overrides a(EntityLiving) so that the reach is the
 * configured value plus the target's dd() instead of the parent's own formula.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(
        name = "meleeAttack",
        aliases = {},
        description = "Path to the current target"
)
public class MeleeAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    // The constructor overwrites these initial values. followingTargetEvenIfNotSeen ends up false
    // unless the line sets followUnseen, despite the true initial value.
    private double speedModifier = 1D;
    private boolean followingTargetEvenIfNotSeen = true;
    private final double attackReachModifier;

    public MeleeAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        speedModifier = mlc.getDouble(new String[] { "speedmodifier", "speed", "s" }, 1D);
        followingTargetEvenIfNotSeen = mlc.getBoolean(new String[] { "followUnseen", "fu" }, false);
        // With the default 4.0 and a target whose dd() is 0.6, a returns about 4.6; the float
        // widens to double before the addition.
        attackReachModifier = mlc.getDouble(new String[] { "attackReachModifier", "attackReach", "ar" }, 4.0D);


    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new ModifiedMeleeAttackGoal(PathfinderHolder.getNMSEntity(entity), speedModifier, followingTargetEvenIfNotSeen, attackReachModifier);
    }

    protected static class ModifiedMeleeAttackGoal extends PathfinderGoalMeleeAttack {

        private final double attackReach;

        public ModifiedMeleeAttackGoal(EntityCreature entity, double speed, boolean followUnseen, double attackReach) {
            super(entity, speed, followUnseen);
            this.attackReach = attackReach;
        }

        /**
         * The result is the sum as stated; it is neither squared nor scaled by the mob's size
         * here.
         */
        protected double a(EntityLiving target) {
            return this.attackReach + (double)target.dd();
        }
    }

}
