// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.pathfinder;

public class PathPoint {
    public PathType l;

    /**
     * Coordinates are dropped here, unlike the server's node.
     */
    public PathPoint(int x, int y, int z) {
    }
}
