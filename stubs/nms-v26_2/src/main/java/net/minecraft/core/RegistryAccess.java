// Stand-in of the server's internals (v26_2).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Registry<E> lookupOrThrow(ResourceKey<Registry<E>> key);
}
