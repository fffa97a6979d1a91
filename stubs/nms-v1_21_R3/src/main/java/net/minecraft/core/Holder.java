// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T a();
    boolean a(TagKey<T> tag);
    boolean a(ResourceKey<T> key);

    public static abstract class c<T> implements Holder<T> {
    }
}
