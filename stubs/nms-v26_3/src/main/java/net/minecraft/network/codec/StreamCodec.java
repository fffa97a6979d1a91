// Stand-in of the server's internals (v26_3).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);
}
