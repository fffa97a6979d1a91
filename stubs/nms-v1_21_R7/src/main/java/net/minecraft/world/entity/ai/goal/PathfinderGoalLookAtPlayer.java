// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;

public class PathfinderGoalLookAtPlayer extends PathfinderGoal {
    /**
     * Ignores arguments; the real goal stores them.
     */
    public PathfinderGoalLookAtPlayer(EntityInsentient arg0, Class<? extends EntityLiving> arg1, float arg2, float arg3) {
    }
}
