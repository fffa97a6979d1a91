// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

public abstract class PathfinderGoalTarget extends PathfinderGoal {
    /**
     * Ignores arguments; the real goal keeps the mob and flag.
     */
    public PathfinderGoalTarget(EntityInsentient arg0, boolean arg1) {
    }
    protected boolean a(EntityLiving arg0, PathfinderTargetCondition arg1) {
        return false;
    }
    protected final EntityInsentient e = null;
    protected double l() {
        return 0.0D;
    }
}
