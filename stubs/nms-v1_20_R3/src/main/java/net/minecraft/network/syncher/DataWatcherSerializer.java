// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.syncher;

public interface DataWatcherSerializer<T> {
}
