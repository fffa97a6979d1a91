// Stand-in for the server API (a registry's implementation): the values of one kind by key, filled on first
// use from a supplier, with tags as named sets of keys.
package io.lumine.stub.server;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

public class StubRegistry<T extends Keyed> implements Registry<T> {

    private final Supplier<? extends Iterable<? extends T>> source;
    private Map<NamespacedKey, T> values;

    public StubRegistry(Supplier<? extends Iterable<? extends T>> source) {
        this.source = source;
    }

    private synchronized Map<NamespacedKey, T> values() {
        if (values == null) {
            Map<NamespacedKey, T> map = new LinkedHashMap<>();
            for (T value : source.get()) {
                map.put(value.getKey(), value);
            }
            values = map;
        }
        return values;
    }

    /**
     * Server registries are fixed at run time, but this one takes new values, replacing any with
     * the same key.
     */
    public synchronized void register(T value) {
        values().put(value.getKey(), value);
    }

    @Override
    public T get(NamespacedKey key) {
        return key == null ? null : values().get(key);
    }

    @Override
    public Stream<T> stream() {
        return values().values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return values().values().iterator();
    }

    public Collection<T> all() {
        return values().values();
    }
}
