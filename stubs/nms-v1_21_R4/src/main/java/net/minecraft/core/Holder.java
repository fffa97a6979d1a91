// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T a();

    boolean a(TagKey<T> tag);

    boolean a(ResourceKey<T> key);

    Optional<ResourceKey<T>> e();

    public class c<T> implements Holder<T> {
        public T a() {
            return null;
        }

        public boolean a(TagKey<T> tag) {
            return false;
        }

        public boolean a(ResourceKey<T> key) {
            return false;
        }

        public Optional<ResourceKey<T>> e() {
            return null;
        }
    }
}
