// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.block;

public class Blocks {
    public static Block a;
    public static Block H;
    public static Block by;
    public static Block bQ;
    public static Block WATER;
}
