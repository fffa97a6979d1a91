// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.level.block;

public class Blocks {

    /**
     * Null here; in the server both are registered blocks.
     */
    public static final Block LAVA = null;
    public static final Block WATER = null;
}
