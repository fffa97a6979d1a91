// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Ignores its source, and writes do nothing and return null.
 */
public class PacketDataSerializer {
    public PacketDataSerializer(ByteBuf source) {
    }

    public PacketDataSerializer d(int value) { return null; }

    public ByteBuf writeByte(int value) { return null; }

    public ByteBuf writeDouble(double value) { return null; }

    public ByteBuf writeBoolean(boolean value) { return null; }
}
