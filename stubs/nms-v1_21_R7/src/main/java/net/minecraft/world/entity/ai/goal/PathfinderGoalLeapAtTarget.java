// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityInsentient;

public class PathfinderGoalLeapAtTarget extends PathfinderGoal {
    /**
     * Arguments are dropped in this stub; the server's goal keeps them.
     */
    public PathfinderGoalLeapAtTarget(EntityInsentient arg0, float arg1) {
    }
}
