// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.control.ControllerLook;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;

public abstract class EntityInsentient extends EntityLiving {
    public PathfinderGoalSelector bO;
    public PathfinderGoalSelector bP;

    public NavigationAbstract J() { return null; }

    public ControllerLook E() { return null; }

    public EntityLiving j() { return null; }

    public void h(EntityLiving target) {
    }

    public boolean fQ() { return false; }

    public RandomSource ec() { return null; }
}
