// Stand-in of the server's internals (v26_1).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);
}
