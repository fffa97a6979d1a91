// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.EntityCreeper;

public class PathfinderGoalSwell extends PathfinderGoal {
    public PathfinderGoalSwell(EntityCreeper creeper) {
    }
}
