// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.level.block;

public class Blocks {
    /**
     * Null in this stub, unlike the server's registered blocks.
     */
    public static Block G;
    public static Block H;
}
