// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;

public class PathfinderGoalMoveTowardsTarget extends PathfinderGoal {
    /**
     * Arguments ignored here, unlike the server.
     */
    public PathfinderGoalMoveTowardsTarget(EntityCreature mob, double speedModifier, float within) {
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }
}
