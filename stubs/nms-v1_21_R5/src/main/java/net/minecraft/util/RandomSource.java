// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.util;

public interface RandomSource {
    int a(int bound);
}
