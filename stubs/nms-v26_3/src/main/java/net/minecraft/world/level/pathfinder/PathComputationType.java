// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    /**
     * Only LAND in this stub; the server's enum also has WATER and AIR.
     */
    LAND
}
