// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {

    void a(FriendlyByteBuf buf, T value);
}
