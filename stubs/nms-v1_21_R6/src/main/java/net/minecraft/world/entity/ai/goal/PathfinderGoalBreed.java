// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.EntityAnimal;

public class PathfinderGoalBreed extends PathfinderGoal {
    public PathfinderGoalBreed(EntityAnimal arg0, double arg1) {
    }
}
