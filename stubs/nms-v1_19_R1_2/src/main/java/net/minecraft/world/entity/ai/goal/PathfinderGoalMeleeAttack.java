// Stand-in of the server's internals (v1_19_R1_2).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;

public class PathfinderGoalMeleeAttack extends PathfinderGoal {
    /**
     * In this stub the goal ignores its arguments; the server's goal keeps them.
     */
    public PathfinderGoalMeleeAttack(EntityCreature entity, double speedModifier, boolean followingTargetEvenIfNotSeen) {
    }
}
