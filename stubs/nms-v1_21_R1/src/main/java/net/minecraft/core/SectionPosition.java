// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.core;

public class SectionPosition {
    public static SectionPosition a(BlockPosition pos) { return null; }
    public static short b(BlockPosition pos) { return 0; }
    public static int a(int coordinate) { return 0; }
}
