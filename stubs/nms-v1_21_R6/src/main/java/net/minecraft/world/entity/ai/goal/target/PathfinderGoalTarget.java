// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

public abstract class PathfinderGoalTarget extends PathfinderGoal {
    /**
     * Always null here, unlike the server.
     */
    protected final EntityInsentient e = null;
    protected double l() {
        return 0.0D;
    }
}
