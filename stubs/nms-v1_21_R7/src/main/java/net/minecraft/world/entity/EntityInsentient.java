// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.ControllerLook;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;

public abstract class EntityInsentient extends EntityLiving {
    public PathfinderGoalSelector ct;
    public EntityLiving ag_() {
        return null;
    }
    public boolean gG() {
        return false;
    }
    public boolean bN() {
        return false;
    }
    public boolean by() {
        return false;
    }
    public ControllerLook J() {
        return null;
    }
    public NavigationAbstract N() {
        return null;
    }
}
