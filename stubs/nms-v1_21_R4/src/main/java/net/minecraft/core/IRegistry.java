// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;

public interface IRegistry<T> {
    Set<Map.Entry<ResourceKey<T>, T>> k();

    int a(T value);

    Optional<Holder.c<T>> a(ResourceKey<T> key);

    Holder.c<T> b(ResourceKey<T> key);

    MinecraftKey b(T value);
}
