package io.lumine.mythic.bukkit.adapters;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.attribute.Attribute;

/**
 * Resolves attribute names as written in config to the server's attributes, across the renaming
 * of 1.21.3: "MAX_HEALTH", "GENERIC_MAX_HEALTH", "generic.max_health", "minecraft:max_health" and
 * "maxHealth" all name the same attribute. One descriptor exists per attribute, so descriptors
 * can be compared with ==.
 */
public final class BukkitAttribute {

    /**
     * One descriptor per attribute. computeIfAbsent below keeps it single even when two threads
     * resolve the same attribute at once, which is what lets descriptors be compared with ==.
     */
    private static final Map<Attribute, BukkitAttribute> DESCRIPTORS = new ConcurrentHashMap<>();
    /**
     * Maps a normalized name to its descriptor. Unknown names are not cached, so each lookup of
     * one repeats the enum search.
     */
    private static final Map<String, BukkitAttribute> LOOKUP = new ConcurrentHashMap<>();

    private final Attribute bukkitAttribute;

    private BukkitAttribute(Attribute bukkitAttribute) {
        this.bukkitAttribute = bukkitAttribute;
    }

    public Attribute getBukkitAttribute() {
        return bukkitAttribute;
    }

    /**
     * The descriptor of the named attribute; null when no attribute has that name.
     */
    public static BukkitAttribute get(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        String key = normalize(name);
        BukkitAttribute cached = LOOKUP.get(key);
        if (cached != null) {
            return cached;
        }
        Attribute attribute = find(key);
        if (attribute == null) {
            return null;
        }
        BukkitAttribute descriptor = DESCRIPTORS.computeIfAbsent(attribute, BukkitAttribute::new);
        LOOKUP.put(key, descriptor);
        return descriptor;
    }

    /**
     * The named attribute; null when no attribute has that name.
     */
    public static Attribute getAttribute(String name) {
        BukkitAttribute descriptor = get(name);
        return descriptor == null ? null : descriptor.getBukkitAttribute();
    }

    /**
     * Upper case with underscores, without namespace, "generic." and the like: "maxHealth" and
     * "minecraft:generic.max_health" both become "MAX_HEALTH".
     */
    private static String normalize(String name) {
        String n = name.trim();
        int colon = n.indexOf(':');
        if (colon >= 0) {
            n = n.substring(colon + 1);
        }
        // Camel case must be split before upper-casing, which would erase the boundary:
        // "maxHealth" becomes "max_Health", then "MAX_HEALTH".
        n = n.replaceAll("([a-z])([A-Z])", "$1_$2");
        n = n.replace('.', '_').replace('-', '_').toUpperCase(Locale.ROOT);
        // Only the first matching prefix is stripped.
        for (String prefix : new String[]{"GENERIC_", "PLAYER_", "ZOMBIE_", "HORSE_"}) {
            if (n.startsWith(prefix)) {
                n = n.substring(prefix.length());
                break;
            }
        }
        return n;
    }

    private static Attribute find(String key) {
        // Tries the bare name first, then each prefix added back, so both the renamed constants
        // and the older prefixed ones are found.
        for (String candidate : new String[]{key, "GENERIC_" + key, "PLAYER_" + key, "ZOMBIE_" + key, "HORSE_" + key}) {
            try {
                return Attribute.valueOf(candidate);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(bukkitAttribute);
    }
}
