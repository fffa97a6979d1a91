// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.util.profiling;

public class GameProfilerDisabled implements GameProfilerFiller {
    public static GameProfilerDisabled a;
}
