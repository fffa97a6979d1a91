// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;

/**
 * bG stays null; N() and e() return null.
 */
public class EntityInsentient extends EntityLiving {
    public PathfinderGoalSelector bG;

    public NavigationAbstract N() {
        return null;
    }

    public EntityLiving e() {
        return null;
    }

    public boolean gj() {
        return false;
    }
}
