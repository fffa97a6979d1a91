// Stand-in for the server API (io.papermc.paper.registry.set.RegistrySet): makers of key sets.
package io.papermc.paper.registry.set;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Keyed;

import io.lumine.stub.server.StubRegistryKeySet;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;

public interface RegistrySet<T> {

    static <T extends Keyed> RegistryKeySet<T> keySetFromValues(RegistryKey<T> registryKey, Iterable<? extends T> values) {
        List<TypedKey<T>> keys = new ArrayList<>();
        for (T value : values) {
            keys.add(TypedKey.create(registryKey, value.getKey()));
        }
        return new StubRegistryKeySet<>(registryKey, null, keys);
    }

    static <T extends Keyed> RegistryKeySet<T> keySet(RegistryKey<T> registryKey, Iterable<? extends TypedKey<T>> keys) {
        List<TypedKey<T>> list = new ArrayList<>();
        keys.forEach(list::add);
        return new StubRegistryKeySet<>(registryKey, null, list);
    }
}
