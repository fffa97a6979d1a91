// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.resources;

import net.minecraft.core.IRegistry;

/**
 * Both a methods return null.
 */
public class ResourceKey<T> {
    public static <T> ResourceKey<T> a(ResourceKey<? extends IRegistry<T>> registry, MinecraftKey location) {
        return null;
    }

    public MinecraftKey a() {
        return null;
    }
}
