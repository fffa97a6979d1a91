// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level.block;

public class Blocks {
    /**
     * Both block fields stay null here; the server assigns them.
     */
    public static Block J;
    public static Block K;
}
