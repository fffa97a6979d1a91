// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;

/**
 * Arguments ignored; b() and c() false.
 */
public class PathfinderGoalMeleeAttack extends PathfinderGoal {
    public PathfinderGoalMeleeAttack(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }
}
