// Stand-in of the server's internals (v26_1).
package net.minecraft.world.level.pathfinder;

public class Node {
    public PathType type;
    public Node(int x, int y, int z) { }
}
