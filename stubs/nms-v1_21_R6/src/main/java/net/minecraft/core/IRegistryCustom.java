// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

public interface IRegistryCustom {
    default <V> RegistryOps<V> a(DynamicOps<V> arg0) {
        return null;
    }
}
