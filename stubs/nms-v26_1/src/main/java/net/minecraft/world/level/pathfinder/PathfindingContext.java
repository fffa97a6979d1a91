// Stand-in of the server's internals (v26_1).
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;

public class PathfindingContext {
    public PathfindingContext(CollisionGetter level, Mob mob) { }
    /**
     * Null; the constructor's level is dropped.
     */
    public CollisionGetter level() { return null; }
    public PathType getPathTypeFromState(int x, int y, int z) { return null; }
}
