// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T a();

    boolean a(TagKey<T> tag);

    boolean a(ResourceKey<T> key);
}
