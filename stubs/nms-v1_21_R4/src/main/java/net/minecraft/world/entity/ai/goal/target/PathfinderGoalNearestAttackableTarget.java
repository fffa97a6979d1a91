// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.targeting.PathfinderTargetCondition;
import net.minecraft.world.phys.AxisAlignedBB;

/**
 * Both constructors keep no argument; fields stay null or 0; l() gives 0, a(double) null, b()
 * false.
 */
public class PathfinderGoalNearestAttackableTarget<T extends EntityLiving> extends PathfinderGoal {
    protected Class<T> a;
    protected int b;
    protected EntityLiving c;
    protected EntityInsentient e;

    public PathfinderGoalNearestAttackableTarget(EntityInsentient mob, Class<T> targetType, boolean mustSee) {
    }

    public PathfinderGoalNearestAttackableTarget(EntityInsentient mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, PathfinderTargetCondition.a selector) {
    }

    protected double l() {
        return 0.0D;
    }

    protected AxisAlignedBB a(double followDistance) {
        return null;
    }

    public boolean b() {
        return false;
    }

    public void e() {
    }
}
