// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network.syncher;

public class DataWatcherObject<T> {
    public DataWatcherObject(int arg0, DataWatcherSerializer<T> arg1) {
    }
}
