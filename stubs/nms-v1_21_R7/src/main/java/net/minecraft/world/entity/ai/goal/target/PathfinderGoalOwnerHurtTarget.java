// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityTameableAnimal;

public class PathfinderGoalOwnerHurtTarget extends PathfinderGoalTarget {
    public PathfinderGoalOwnerHurtTarget(EntityTameableAnimal arg0) {
        // Passes null; the real goal forwards the animal.
        super((EntityInsentient) null, false);
    }
}
