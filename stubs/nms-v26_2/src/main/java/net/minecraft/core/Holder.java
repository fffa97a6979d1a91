// Stand-in of the server's internals (v26_2).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    boolean is(TagKey<T> tag);
    boolean is(ResourceKey<T> key);
    Optional<ResourceKey<T>> unwrapKey();

    interface Reference<T> extends Holder<T> {
    }
}
