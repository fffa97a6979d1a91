// Stand-in of the server's internals (v1_21_R1).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);
}
