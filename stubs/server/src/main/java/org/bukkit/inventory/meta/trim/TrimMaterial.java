// Stand-in for the server API (org.bukkit.inventory.meta.trim.TrimMaterial): the armour trim materials by key.
package org.bukkit.inventory.meta.trim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class TrimMaterial implements Keyed {

    /**
     * A fixed set of materials sits in a static map here, unlike the server, where trim materials
     * come from a registry that data packs can extend.
     */
    private static final Map<NamespacedKey, TrimMaterial> BY_KEY = new LinkedHashMap<>();

    public static final TrimMaterial AMETHYST = register("amethyst");
    public static final TrimMaterial COPPER = register("copper");
    public static final TrimMaterial DIAMOND = register("diamond");
    public static final TrimMaterial EMERALD = register("emerald");
    public static final TrimMaterial GOLD = register("gold");
    public static final TrimMaterial IRON = register("iron");
    public static final TrimMaterial LAPIS = register("lapis");
    public static final TrimMaterial NETHERITE = register("netherite");
    public static final TrimMaterial QUARTZ = register("quartz");
    public static final TrimMaterial REDSTONE = register("redstone");
    public static final TrimMaterial RESIN = register("resin");

    private final NamespacedKey key;

    private TrimMaterial(NamespacedKey key) {
        this.key = key;
    }

    private static TrimMaterial register(String key) {
        TrimMaterial value = new TrimMaterial(NamespacedKey.minecraft(key));
        BY_KEY.put(value.key, value);
        return value;
    }

    public static List<TrimMaterial> values() {
        return new ArrayList<>(BY_KEY.values());
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.asString();
    }
}
