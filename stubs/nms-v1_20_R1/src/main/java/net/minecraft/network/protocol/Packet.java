// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void a(PacketDataSerializer buf);
}
