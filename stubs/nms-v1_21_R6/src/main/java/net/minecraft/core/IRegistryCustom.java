// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public interface IRegistryCustom {
    default <V> RegistryOps<V> a(DynamicOps<V> arg0) {
        return null;
    }
    default <E> Optional<IRegistry<E>> a(ResourceKey<IRegistry<E>> arg0) {
        return null;
    }
}
