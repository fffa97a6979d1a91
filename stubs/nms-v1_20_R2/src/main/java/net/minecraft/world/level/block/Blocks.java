// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.world.level.block;

public class Blocks {

    public static final Block MANGROVE_PROPAGULE = null;
    public static final Block PALE_OAK_SAPLING = null;
}
