// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    default T a() {
        return null;
    }
    default boolean a(TagKey<T> arg0) {
        return false;
    }
    default boolean a(ResourceKey<T> arg0) {
        return false;
    }

    public interface c<T> extends Holder<T> {
    }
}
