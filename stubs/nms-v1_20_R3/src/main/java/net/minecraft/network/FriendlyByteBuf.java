// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Writes nothing, and each method returns null instead of a buffer.
 */
public class FriendlyByteBuf {
    public FriendlyByteBuf(ByteBuf buffer) {
    }

    public FriendlyByteBuf writeVarInt(int value) {
        return null;
    }

    public ByteBuf writeDouble(double value) {
        return null;
    }

    public ByteBuf writeBoolean(boolean value) {
        return null;
    }

    public ByteBuf writeByte(int value) {
        return null;
    }
}
