// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.util.profiling;

public interface GameProfilerFiller {
}
