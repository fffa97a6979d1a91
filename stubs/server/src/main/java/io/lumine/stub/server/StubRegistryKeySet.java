// Stand-in for the server API (RegistryKeySet / Tag implementation): a list of typed keys, resolved
// against a registry on demand.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.Registry;

import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;
import io.papermc.paper.registry.tag.Tag;
import io.papermc.paper.registry.tag.TagKey;

public class StubRegistryKeySet<T extends Keyed> implements Tag<T> {

    private final RegistryKey<T> registryKey;
    private final TagKey<T> tagKey;
    private final List<TypedKey<T>> keys;

    public StubRegistryKeySet(RegistryKey<T> registryKey, TagKey<T> tagKey, List<TypedKey<T>> keys) {
        this.registryKey = registryKey;
        this.tagKey = tagKey;
        this.keys = List.copyOf(keys);
    }

    /**
     * Gives a tag with no keys, whatever the tag key names, so resolve always returns an empty
     * collection, unlike Paper, where a tag holds the keys its registry lists for it.
     */
    public static <T extends Keyed> Tag<T> tag(TagKey<T> key) {
        return new StubRegistryKeySet<>(key.registryKey(), key, List.of());
    }

    @Override
    public TagKey<T> tagKey() {
        return tagKey;
    }

    @Override
    public RegistryKey<T> registryKey() {
        return registryKey;
    }

    @Override
    public Collection<TypedKey<T>> values() {
        return keys;
    }

    @Override
    public Collection<T> resolve(Registry<T> registry) {
        List<T> out = new ArrayList<>();
        for (TypedKey<T> key : keys) {
            T value = registry.get(key.key());
            if (value != null) {
                out.add(value);
            }
        }
        return out;
    }

    @Override
    public Iterator<TypedKey<T>> iterator() {
        return keys.iterator();
    }

    @Override
    public String toString() {
        return tagKey != null ? "#" + tagKey.key().asString() : keys.toString();
    }
}
