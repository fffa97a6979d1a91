// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.pathfinder;

public class PathPoint {
    public PathPoint(int arg0, int arg1, int arg2) {
    }
    public PathType l;
}
