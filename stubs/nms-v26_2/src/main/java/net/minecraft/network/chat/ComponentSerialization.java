// Stand-in of the server's internals (v26_2).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

public class ComponentSerialization {
    public static final Codec<Component> CODEC = null;
}
