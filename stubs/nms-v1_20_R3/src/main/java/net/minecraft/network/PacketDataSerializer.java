// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    public PacketDataSerializer(ByteBuf buffer) {
    }

    public PacketDataSerializer c(int value) {
        return null;
    }
}
