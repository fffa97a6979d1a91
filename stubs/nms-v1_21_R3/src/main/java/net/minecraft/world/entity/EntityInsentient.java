// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;

public abstract class EntityInsentient extends EntityLiving {
    public PathfinderGoalSelector bT;
    public NavigationAbstract P() { return null; }
    public EntityLiving O_() { return null; }
    public boolean gf() { return false; }
    /**
     * In this stub, setTarget ignores its arguments, changes nothing and returns false, unlike the
     * server's method, which sets the mob's target.
     */
    public boolean setTarget(EntityLiving target, org.bukkit.event.entity.EntityTargetEvent.TargetReason reason, boolean fireEvent) { return false; }
}
