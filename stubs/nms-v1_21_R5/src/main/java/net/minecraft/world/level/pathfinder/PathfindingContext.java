// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ICollisionAccess;

/**
 * The constructor keeps neither argument, unlike the server's class, which holds the level for its
 * lookups.
 */
public class PathfindingContext {
    public PathfindingContext(ICollisionAccess level, EntityInsentient mob) {
    }

    public PathType a(int x, int y, int z) {
        return null;
    }

    public ICollisionAccess a() {
        return null;
    }
}
