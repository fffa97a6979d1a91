// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface IRegistryCustom {
    IRegistryCustom b = null;

    <E> Optional<IRegistry<E>> a(ResourceKey<IRegistry<E>> registry);

    <E> IRegistry<E> f(ResourceKey<IRegistry<E>> registry);
}
