// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block J = null;
    public static final Block K = null;
}
