// Stand-in of the server's internals (v26_2).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> lookup(ResourceKey<Registry<E>> key);
    <E> Registry<E> lookupOrThrow(ResourceKey<Registry<E>> key);
    <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops);
}
