// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.core;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;

public interface IRegistry<T> {
    default Set<Map.Entry<ResourceKey<T>, T>> k() {
        return null;
    }
    default int a(T arg0) {
        return 0;
    }
    default Holder.c<T> b(ResourceKey<T> arg0) {
        return null;
    }
    default MinecraftKey b(T arg0) {
        return null;
    }
}
