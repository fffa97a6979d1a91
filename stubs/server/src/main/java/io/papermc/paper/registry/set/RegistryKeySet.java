// Stand-in for the server API (io.papermc.paper.registry.set.RegistryKeySet): a set of keys in one registry.
package io.papermc.paper.registry.set;

import java.util.Collection;

import org.bukkit.Keyed;
import org.bukkit.Registry;

import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;

public interface RegistryKeySet<T extends Keyed> extends Iterable<TypedKey<T>> {

    RegistryKey<T> registryKey();

    Collection<TypedKey<T>> values();

    default int size() {
        return values().size();
    }

    default boolean contains(TypedKey<T> key) {
        return values().contains(key);
    }

    Collection<T> resolve(Registry<T> registry);
}
