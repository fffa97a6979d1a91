// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.pathfinder;

public enum PathType {
}
