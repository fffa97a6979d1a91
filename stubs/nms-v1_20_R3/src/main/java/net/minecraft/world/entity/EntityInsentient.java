// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.control.ControllerLook;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;

public abstract class EntityInsentient extends Mob {
    public PathfinderGoalSelector bO;
    public PathfinderGoalSelector bP;

    public EntityLiving q() {
        return null;
    }

    public NavigationAbstract N() {
        return null;
    }

    public ControllerLook I() {
        return null;
    }

    public RandomSource eg() {
        return null;
    }

    public boolean fU() {
        return false;
    }

    public boolean bn() {
        return false;
    }
}
