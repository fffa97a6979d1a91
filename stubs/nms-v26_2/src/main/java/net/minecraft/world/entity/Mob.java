// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

/**
 * Both getters return null; setTarget does nothing.
 */
public abstract class Mob extends LivingEntity {
    public GoalSelector targetSelector;
    public PathNavigation getNavigation() { return null; }
    public LivingEntity getTarget() { return null; }
    public void setTarget(LivingEntity target) { }
}
