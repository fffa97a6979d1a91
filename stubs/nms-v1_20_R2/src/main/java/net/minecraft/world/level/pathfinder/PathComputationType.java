// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    /**
     * Only LAND here, while the server also has WATER and AIR.
     */
    LAND
}
