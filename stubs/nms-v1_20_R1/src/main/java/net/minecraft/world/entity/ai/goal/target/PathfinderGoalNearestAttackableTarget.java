// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.phys.AxisAlignedBB;

public class PathfinderGoalNearestAttackableTarget<T extends EntityLiving> extends PathfinderGoal {
    protected Class<T> a;
    protected int b;
    protected EntityLiving c;
    protected EntityInsentient e;

    /**
     * Sets no field from these arguments, unlike the server's goal.
     */
    public PathfinderGoalNearestAttackableTarget(EntityInsentient mob, Class<T> targetType, int randomInterval,
            boolean mustSee, boolean mustReach, Predicate<EntityLiving> targetPredicate) {
    }

    @Override
    public boolean a() { return false; }

    protected double l() { return 0; }

    protected AxisAlignedBB a(double distance) { return null; }
}
