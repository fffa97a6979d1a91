// Stand-in for the server API (Tag implementation): a material tag, found by a plain name rule: the
// materials whose name ends in the tag's name (plural or singular) or is that name.
package io.lumine.stub.server;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

public class StubTag implements Tag<Material> {

    private final NamespacedKey key;
    private final Set<Material> values;

    public StubTag(NamespacedKey key, Set<Material> values) {
        this.key = key;
        this.values = Collections.unmodifiableSet(values);
    }

    public static StubTag materials(String registry, String name) {
        StubTag tag = find(registry, NamespacedKey.minecraft(name));
        return tag != null ? tag : new StubTag(NamespacedKey.minecraft(name), EnumSet.noneOf(Material.class));
    }

    /** Returns null when no material fits the tag's name. */
    public static StubTag find(String registry, NamespacedKey key) {
        if (key == null) {
            return null;
        }
        String name = key.getKey().toUpperCase(Locale.ROOT).replace('/', '_');
        String single = name.endsWith("S") ? name.substring(0, name.length() - 1) : name;
        boolean items = Tag.REGISTRY_ITEMS.equals(registry);
        Set<Material> set = EnumSet.noneOf(Material.class);
        for (Material material : Material.values()) {
            if (items ? !material.isItem() : !material.isBlock()) {
                continue;
            }
            String m = material.name();
            if (m.equals(name) || m.equals(single) || m.endsWith("_" + name) || m.endsWith("_" + single)) {
                set.add(material);
            }
        }
        // The server's tags hold fixed members; this name match can add or miss materials.
        return set.isEmpty() ? null : new StubTag(key, set);
    }

    @Override
    public boolean isTagged(Material item) {
        return item != null && values.contains(item);
    }

    @Override
    public Set<Material> getValues() {
        return values;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "#" + key;
    }
}
