// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    public PacketDataSerializer(ByteBuf buf) {
    }

    public PacketDataSerializer c(int value) {
        return null;
    }
}
