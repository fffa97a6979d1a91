// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    /**
     * The buffer is ignored in this stub; the server's serializer wraps it.
     */
    public PacketDataSerializer(ByteBuf arg0) {
    }
    public PacketDataSerializer c(int arg0) {
        return null;
    }
}
