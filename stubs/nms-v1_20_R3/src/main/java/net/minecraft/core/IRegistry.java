// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.core;

public interface IRegistry<T> {
    net.minecraft.resources.MinecraftKey b(T value);
}
