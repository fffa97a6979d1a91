// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.syncher;

public class DataWatcherRegistry {
    public static DataWatcherSerializer<Byte> a;
}
