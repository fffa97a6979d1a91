// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;

/**
 * The constructor ignores its arguments, which the server's goal stores.
 */
public class PathfinderGoalLookAtPlayer extends PathfinderGoal {
    public PathfinderGoalLookAtPlayer(EntityInsentient mob, Class<? extends EntityLiving> lookAtType, float lookDistance, float probability) { }
}
