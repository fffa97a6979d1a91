// Stand-in of the server's internals (v26_1).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    public FriendlyByteBuf(ByteBuf source) { }
    /**
     * Writes nothing and returns null; Minecraft writes and returns this buffer.
     */
    public FriendlyByteBuf writeVarInt(int value) { return null; }
}
