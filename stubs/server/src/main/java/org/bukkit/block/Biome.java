// Stand-in for the server API (org.bukkit.block.Biome): the biomes by key, each with its temperature.
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Biome implements Keyed {
    OCEAN(0.8),
    PLAINS(0.8),
    DESERT(2.0),
    WINDSWEPT_HILLS(0.8),
    FOREST(0.8),
    TAIGA(0.8),
    SWAMP(0.8),
    MANGROVE_SWAMP(0.8),
    RIVER(0.8),
    NETHER_WASTES(2.0),
    THE_END(0.8),
    FROZEN_OCEAN(-0.5),
    FROZEN_RIVER(-0.5),
    SNOWY_PLAINS(-0.5),
    MUSHROOM_FIELDS(0.8),
    BEACH(0.8),
    JUNGLE(0.8),
    SPARSE_JUNGLE(0.8),
    DEEP_OCEAN(0.8),
    STONY_SHORE(0.8),
    SNOWY_BEACH(-0.5),
    BIRCH_FOREST(0.8),
    DARK_FOREST(0.8),
    PALE_GARDEN(0.8),
    SNOWY_TAIGA(-0.5),
    OLD_GROWTH_PINE_TAIGA(0.8),
    WINDSWEPT_FOREST(0.8),
    SAVANNA(2.0),
    SAVANNA_PLATEAU(2.0),
    BADLANDS(2.0),
    WOODED_BADLANDS(2.0),
    SMALL_END_ISLANDS(0.8),
    END_MIDLANDS(0.8),
    END_HIGHLANDS(0.8),
    END_BARRENS(0.8),
    WARM_OCEAN(0.8),
    LUKEWARM_OCEAN(0.8),
    COLD_OCEAN(0.8),
    THE_VOID(0.8),
    SUNFLOWER_PLAINS(0.8),
    FLOWER_FOREST(0.8),
    ICE_SPIKES(-0.5),
    ERODED_BADLANDS(2.0),
    BAMBOO_JUNGLE(0.8),
    SOUL_SAND_VALLEY(2.0),
    CRIMSON_FOREST(2.0),
    WARPED_FOREST(2.0),
    BASALT_DELTAS(2.0),
    DRIPSTONE_CAVES(0.8),
    LUSH_CAVES(0.8),
    DEEP_DARK(0.8),
    MEADOW(0.8),
    GROVE(-0.5),
    SNOWY_SLOPES(-0.5),
    FROZEN_PEAKS(-0.5),
    JAGGED_PEAKS(-0.5),
    STONY_PEAKS(0.8),
    CHERRY_GROVE(0.8),
    CUSTOM(0.8);

    /**
     * A fixed table with 0.8 for most biomes, so forest or taiga differ from the game's values.
     * Bukkit's Biome carries no temperature; it is read from a block or world.
     */
    private final double temperature;
    private final NamespacedKey key;

    Biome(double temperature) {
        this.temperature = temperature;
        this.key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public double getTemperature() {
        return temperature;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
