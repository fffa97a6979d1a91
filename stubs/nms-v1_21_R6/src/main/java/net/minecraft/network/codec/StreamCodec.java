// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    default V decode(B arg0) {
        return null;
    }
}
