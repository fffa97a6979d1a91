// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public class RegistryOps<T> implements DynamicOps<T> {
}
