// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

public interface IRegistryCustom {
    <T> RegistryOps<T> a(DynamicOps<T> ops);
}
