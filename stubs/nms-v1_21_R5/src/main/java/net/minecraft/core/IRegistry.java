// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.core;

import net.minecraft.resources.MinecraftKey;

public interface IRegistry<T> {
    MinecraftKey b(T value);
}
