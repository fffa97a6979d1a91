// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.core;

public class SectionPosition {
    public static int a(int blockCoord) {
        return 0;
    }
}
