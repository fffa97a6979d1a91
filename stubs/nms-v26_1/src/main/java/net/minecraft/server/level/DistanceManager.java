// Stand-in of the server's internals (v26_1).
package net.minecraft.server.level;

public class DistanceManager {
    /**
     * Always 0 here.
     */
    public int getNaturalSpawnChunkCount() { return 0; }
}
