// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND
}
