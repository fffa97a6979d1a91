// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityTameableAnimal;

public class PathfinderGoalOwnerHurtByTarget extends PathfinderGoalTarget {
    public PathfinderGoalOwnerHurtByTarget(EntityTameableAnimal tameAnimal) {
        // Passes null, not the animal.
        super(null, false);
    }
}
