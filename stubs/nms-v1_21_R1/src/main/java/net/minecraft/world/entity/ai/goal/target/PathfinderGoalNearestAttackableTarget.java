// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.phys.AxisAlignedBB;

/**
 * targetType, interval and selector are kept nowhere, so a, b and c stay unset, unlike the
 * server's goal.
 */
public class PathfinderGoalNearestAttackableTarget<T extends EntityLiving> extends PathfinderGoalTarget {
    protected Class<T> a;
    protected int b;
    protected EntityLiving c;
    public PathfinderGoalNearestAttackableTarget(EntityInsentient mob, Class<T> targetType, boolean mustSee) { super(mob, mustSee); }
    public PathfinderGoalNearestAttackableTarget(EntityInsentient mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<EntityLiving> selector) { super(mob, mustSee); }
    public boolean b() { return false; }
    protected AxisAlignedBB a(double followDistance) { return null; }
}
