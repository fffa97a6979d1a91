// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;

public class PathfinderGoalMoveTowardsRestriction extends PathfinderGoal {
    public PathfinderGoalMoveTowardsRestriction(EntityCreature arg0, double arg1) {
    }
}
