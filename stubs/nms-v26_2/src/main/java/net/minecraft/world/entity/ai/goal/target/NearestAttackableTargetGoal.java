// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected Class<T> targetType;
    protected int randomInterval;
    protected LivingEntity target;
    /**
     * targetType and randomInterval stay unset; the server's constructor stores them.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, TargetingConditions.Selector selector) { super(mob, mustSee); }
    protected AABB getTargetSearchArea(double followDistance) { return null; }
}
