// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.world.level.block;

public class Blocks {
    public static Block a;
    public static Block G;
    public static Block H;
    public static Block bQ;
    public static Block by;
}
