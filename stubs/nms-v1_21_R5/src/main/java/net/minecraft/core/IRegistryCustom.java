// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public interface IRegistryCustom {
    IRegistryCustom b = null;
    <T> RegistryOps<T> a(DynamicOps<T> ops);
    <E> Optional<IRegistry<E>> a(ResourceKey<IRegistry<E>> registry);
    <E> IRegistry<E> f(ResourceKey<IRegistry<E>> registry);
}
