// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityCreature;

public class PathfinderGoalRandomStroll extends PathfinderGoal {
    public PathfinderGoalRandomStroll(EntityCreature arg0, double arg1, int arg2, boolean arg3) {
    }
}
