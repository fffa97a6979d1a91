// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.ControllerLook;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;

/**
 * Methods give fixed null or false instead of the mob's actual state, as the server's class would
 * give.
 */
public abstract class EntityInsentient extends EntityLiving {
    public PathfinderGoalSelector cr;
    public EntityLiving e() {
        return null;
    }
    public boolean gx() {
        return false;
    }
    public boolean bJ() {
        return false;
    }
    public boolean bu() {
        return false;
    }
    public ControllerLook P() {
        return null;
    }
    public NavigationAbstract S() {
        return null;
    }
}
