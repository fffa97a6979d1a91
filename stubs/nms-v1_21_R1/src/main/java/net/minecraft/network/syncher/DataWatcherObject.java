// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.network.syncher;

public class DataWatcherObject<T> {
    /**
     * Arguments are dropped here; the server's accessor keeps them.
     */
    public DataWatcherObject(int id, DataWatcherSerializer<T> serializer) { }
}
