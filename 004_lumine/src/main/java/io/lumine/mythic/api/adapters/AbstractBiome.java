package io.lumine.mythic.api.adapters;

import java.util.Locale;

/**
 * A biome known by its namespaced key, e.g. "minecraft:plains".
 */
public abstract class AbstractBiome {

    private final String key;

    public AbstractBiome(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public abstract String getType();

    /**
     * Matches a search text against the key, ignoring case: "*forest" matches every key ending in
     * "forest", "minecraft:*" every key starting with "minecraft:", "*forest*" every key that
     * contains "forest", and anything else must equal the key.
     */
    public boolean matches(String search) {
        // A null search or a biome without a key never matches.
        if (search == null || key == null) {
            return false;
        }
        final String k = key.toLowerCase(Locale.ROOT);
        final String s = search.toLowerCase(Locale.ROOT);
        final boolean start = s.startsWith("*");
        // The length check keeps a lone "*" out of the end case; it then matches as an empty
        // suffix, so "*" matches every key and "**" does too.
        final boolean end = s.endsWith("*") && s.length() > 1;
        if (start && end) {
            return k.contains(s.substring(1, s.length() - 1));
        } else if (start) {
            return k.endsWith(s.substring(1));
        } else if (end) {
            return k.startsWith(s.substring(0, s.length() - 1));
        }
        return k.equals(s);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractBiome)) {
            return false;
        }
        // Biomes without a key are never equal to another biome, though each still equals itself.
        return key != null && key.equals(((AbstractBiome) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
