// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.util.profiling;

public class GameProfilerDisabled implements GameProfilerFiller {
    public static final GameProfilerDisabled a = null;
}
