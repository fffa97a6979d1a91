// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityInsentient;

public class PathfinderGoalRandomLookaround extends PathfinderGoal {
    public PathfinderGoalRandomLookaround(EntityInsentient mob) {
    }
}
