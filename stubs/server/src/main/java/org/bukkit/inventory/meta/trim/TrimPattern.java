// Stand-in for the server API (org.bukkit.inventory.meta.trim.TrimPattern): the armour trim patterns by key.
package org.bukkit.inventory.meta.trim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class TrimPattern implements Keyed {

    /**
     * Like TrimMaterial, the stub keeps a fixed set of patterns in a static map, while the server
     * reads trim patterns from a registry that data packs can extend.
     */
    private static final Map<NamespacedKey, TrimPattern> BY_KEY = new LinkedHashMap<>();

    public static final TrimPattern BOLT = register("bolt");
    public static final TrimPattern COAST = register("coast");
    public static final TrimPattern DUNE = register("dune");
    public static final TrimPattern EYE = register("eye");
    public static final TrimPattern FLOW = register("flow");
    public static final TrimPattern HOST = register("host");
    public static final TrimPattern RAISER = register("raiser");
    public static final TrimPattern RIB = register("rib");
    public static final TrimPattern SENTRY = register("sentry");
    public static final TrimPattern SHAPER = register("shaper");
    public static final TrimPattern SILENCE = register("silence");
    public static final TrimPattern SNOUT = register("snout");
    public static final TrimPattern SPIRE = register("spire");
    public static final TrimPattern TIDE = register("tide");
    public static final TrimPattern VEX = register("vex");
    public static final TrimPattern WARD = register("ward");
    public static final TrimPattern WAYFINDER = register("wayfinder");
    public static final TrimPattern WILD = register("wild");

    private final NamespacedKey key;

    private TrimPattern(NamespacedKey key) {
        this.key = key;
    }

    private static TrimPattern register(String key) {
        TrimPattern value = new TrimPattern(NamespacedKey.minecraft(key));
        BY_KEY.put(value.key, value);
        return value;
    }

    public static List<TrimPattern> values() {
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
