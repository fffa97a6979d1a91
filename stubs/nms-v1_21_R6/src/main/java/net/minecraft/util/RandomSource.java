// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.util;

public interface RandomSource {
    default int a(int arg0) {
        return 0;
    }
}
