// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.core;

public class SectionPosition {
    public static SectionPosition a(BlockPosition arg0) {
        return null;
    }
    public static int a(int arg0) {
        return 0;
    }
    public static short b(BlockPosition arg0) {
        return 0;
    }
}
