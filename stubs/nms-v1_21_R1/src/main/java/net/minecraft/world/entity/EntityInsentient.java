// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.ControllerLook;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;

/**
 * Selectors bW and bX stay null and setTarget returns false without setting anything, unlike the
 * server's mob.
 */
public abstract class EntityInsentient extends EntityLiving {
    public PathfinderGoalSelector bW;
    public PathfinderGoalSelector bX;
    public NavigationAbstract N() { return null; }
    public ControllerLook I() { return null; }
    public EntityLiving p() { return null; }
    public boolean fZ() { return false; }
    public void h(EntityLiving target) { }
    public boolean setTarget(EntityLiving target, org.bukkit.event.entity.EntityTargetEvent.TargetReason reason, boolean fireEvent) { return false; }
}
