// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ICollisionAccess;

public class PathfindingContext {
    public PathfindingContext(ICollisionAccess arg0, EntityInsentient arg1) {
    }
    public PathType a(int arg0, int arg1, int arg2) {
        return null;
    }
    public ICollisionAccess a() {
        return null;
    }
}
