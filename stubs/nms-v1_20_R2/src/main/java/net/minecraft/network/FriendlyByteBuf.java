// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Writes nothing and returns null rather than this buffer for chaining.
 */
public class FriendlyByteBuf {

    public FriendlyByteBuf(ByteBuf parent) {
    }

    public FriendlyByteBuf writeVarInt(int value) {
        return null;
    }

    public FriendlyByteBuf writeByte(int value) {
        return null;
    }

    public FriendlyByteBuf writeDouble(double value) {
        return null;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return null;
    }
}
