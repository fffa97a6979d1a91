// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public interface EntityDataSerializer<T> {

    void write(FriendlyByteBuf buf, T value);
}
