// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.syncher;

import net.minecraft.network.PacketDataSerializer;

public interface DataWatcherSerializer<T> {
    void a(PacketDataSerializer buf, T value);
}
