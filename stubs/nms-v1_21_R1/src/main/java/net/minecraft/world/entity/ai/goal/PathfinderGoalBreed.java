// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.EntityAnimal;

public class PathfinderGoalBreed extends PathfinderGoal {
    public PathfinderGoalBreed(EntityAnimal animal, double speedModifier) { }
}
