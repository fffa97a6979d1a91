// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

public class ComponentSerialization {
    public static final Codec<IChatBaseComponent> a = null;
}
