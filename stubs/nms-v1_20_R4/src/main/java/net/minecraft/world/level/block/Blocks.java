// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.level.block;

public class Blocks {
    /**
     * Left null here; the server sets it.
     */
    public static Block WATER;
}
