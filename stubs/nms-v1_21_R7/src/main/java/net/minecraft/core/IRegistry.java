// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.core;

import net.minecraft.resources.MinecraftKey;

public interface IRegistry<T> {
    default MinecraftKey b(T arg0) {
        return null;
    }
}
