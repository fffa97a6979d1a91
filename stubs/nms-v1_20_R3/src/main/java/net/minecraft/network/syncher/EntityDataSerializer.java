// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {
    void a(FriendlyByteBuf buffer, T value);
}
