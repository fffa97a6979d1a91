// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.core;

public class SectionPosition {
    public static int a(int arg0) {
        return 0;
    }
}
