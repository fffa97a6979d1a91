// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;
import net.minecraft.world.level.pathfinder.PathType;

public class EntityInsentient extends EntityLiving {
    public PathfinderGoalSelector ch;
    public PathfinderGoalSelector ci;

    public NavigationAbstract S() {
        return null;
    }

    public EntityLiving e() {
        return null;
    }

    public boolean gw() {
        return false;
    }

    public void a(PathType type, float malus) {
    }

    /**
     * This stub ignores the target, unlike the server, which sets it.
     */
    public void setTarget(EntityLiving target, org.bukkit.event.entity.EntityTargetEvent.TargetReason reason) {
    }
}
