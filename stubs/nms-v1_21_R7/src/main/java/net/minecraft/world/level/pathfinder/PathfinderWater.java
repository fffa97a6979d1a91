// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.pathfinder;

public class PathfinderWater extends PathfinderAbstract {
    /**
     * The flag is ignored here, unlike the server's water pathfinder.
     */
    public PathfinderWater(boolean arg0) {
    }
}
