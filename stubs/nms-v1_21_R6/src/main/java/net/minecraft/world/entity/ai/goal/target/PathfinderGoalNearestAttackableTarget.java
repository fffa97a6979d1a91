// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.phys.AxisAlignedBB;

public class PathfinderGoalNearestAttackableTarget<T extends EntityLiving> extends PathfinderGoalTarget {
    /**
     * Constructors ignore their arguments, so the fields keep null or 0 instead of the server's
     * stored values.
     */
    public PathfinderGoalNearestAttackableTarget(EntityInsentient arg0, Class<T> arg1, boolean arg2) {
    }
    public PathfinderGoalNearestAttackableTarget(EntityInsentient arg0, Class<T> arg1, int arg2, boolean arg3, boolean arg4, PathfinderTargetCondition.a arg5) {
    }
    protected final Class<T> a = null;
    protected final int b;
    {
        b = 0;
    }
    protected EntityLiving c;
    protected AxisAlignedBB a(double arg0) {
        return null;
    }
}
