// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.level.pathfinder;

public class PathfinderWater extends PathfinderAbstract {
    /**
     * Ignores the flag, unlike the server class, which keeps it.
     */
    public PathfinderWater(boolean allowBreaching) {
    }
}
