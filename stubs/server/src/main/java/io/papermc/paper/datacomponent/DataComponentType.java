// Stand-in for the server API (io.papermc.paper.datacomponent.DataComponentType): one kind of item data, with or
// without a value.
package io.papermc.paper.datacomponent;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * The static valued and nonValued factories exist only in this stub. Each call makes a new object
 * keyed in the minecraft namespace that always reports itself persistent.
 */
public interface DataComponentType extends Keyed {

    boolean isPersistent();

    interface Valued<T> extends DataComponentType {
    }

    interface NonValued extends DataComponentType {
    }

    static <T> Valued<T> valued(String key) {
        NamespacedKey k = NamespacedKey.minecraft(key);
        return new Valued<T>() {
            @Override
            public NamespacedKey getKey() {
                return k;
            }

            @Override
            public boolean isPersistent() {
                return true;
            }

            @Override
            public String toString() {
                return k.asString();
            }
        };
    }

    static NonValued nonValued(String key) {
        NamespacedKey k = NamespacedKey.minecraft(key);
        return new NonValued() {
            @Override
            public NamespacedKey getKey() {
                return k;
            }

            @Override
            public boolean isPersistent() {
                return true;
            }

            @Override
            public String toString() {
                return k.asString();
            }
        };
    }
}
