// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;

public abstract class PathfinderMob extends Mob {
    public PathNavigation K() {
        return null;
    }
}
