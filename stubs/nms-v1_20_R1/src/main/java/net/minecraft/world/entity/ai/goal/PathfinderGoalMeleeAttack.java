// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;

public class PathfinderGoalMeleeAttack extends PathfinderGoal {
    /**
     * Keeps no argument, unlike the server's goal.
     */
    public PathfinderGoalMeleeAttack(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
    }

    @Override
    public boolean a() { return false; }

    protected double a(EntityLiving target) { return 0; }
}
