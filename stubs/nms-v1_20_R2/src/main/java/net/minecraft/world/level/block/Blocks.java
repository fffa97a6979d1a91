// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.level.block;

public class Blocks {

    /**
     * Both null here, while the server holds the registered blocks.
     */
    public static final Block LAVA = null;
    public static final Block WATER = null;
}
