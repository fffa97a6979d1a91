// Stand-in of the server's internals (v26_2).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    T getValue(Identifier id);
}
