// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    /**
     * Ignores the buffer, which the server's serializer wraps.
     */
    public PacketDataSerializer(ByteBuf source) { }
    public PacketDataSerializer c(int value) { return null; }
    public PacketDataSerializer a(double value) { return null; }
    public PacketDataSerializer a(boolean value) { return null; }
    public PacketDataSerializer k(int value) { return null; }
}
