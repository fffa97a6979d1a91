// Stand-in of the server's internals (v26_3).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public abstract class RegistryOps<T> implements DynamicOps<T> {
}
