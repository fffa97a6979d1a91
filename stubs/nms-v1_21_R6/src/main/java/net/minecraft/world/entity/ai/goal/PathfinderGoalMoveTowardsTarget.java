// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;

public class PathfinderGoalMoveTowardsTarget extends PathfinderGoal {
    public PathfinderGoalMoveTowardsTarget(EntityCreature arg0, double arg1, float arg2) {
    }
}
