// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;

public abstract class PathfinderGoalTarget extends PathfinderGoal {
    protected EntityInsentient e;

    /**
     * Ignores both arguments; the server class stores them.
     */
    public PathfinderGoalTarget(EntityInsentient mob, boolean mustSee) {
    }

    protected boolean a(EntityLiving target, PathfinderTargetCondition conditions) {
        return false;
    }

    public boolean b() {
        return false;
    }

    public void d() {
    }
}
