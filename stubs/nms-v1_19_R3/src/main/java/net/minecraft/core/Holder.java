// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {

    T value();

    boolean a(TagKey<T> tag);

    boolean a(ResourceKey<T> key);
}
