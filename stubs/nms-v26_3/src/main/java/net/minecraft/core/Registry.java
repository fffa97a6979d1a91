// Stand-in of the server's internals (v26_3).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    int getId(T value);
    Holder.Reference<T> getOrThrow(ResourceKey<T> key);
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    T getValue(Identifier id);
}
