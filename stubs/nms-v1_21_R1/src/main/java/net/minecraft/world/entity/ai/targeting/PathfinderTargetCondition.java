// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.EntityLiving;

/**
 * Constant a is null and every builder and test gives null or false, unlike the server's
 * conditions.
 */
public class PathfinderTargetCondition {
    public static PathfinderTargetCondition a;
    public static PathfinderTargetCondition a() { return null; }
    public PathfinderTargetCondition a(double range) { return null; }
    public boolean a(EntityLiving attacker, EntityLiving target) { return false; }
    public PathfinderTargetCondition useFollowRange() { return null; }
}
