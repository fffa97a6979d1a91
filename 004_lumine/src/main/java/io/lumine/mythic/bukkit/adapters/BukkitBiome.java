/*
 * Wraps a Bukkit biome for the plugin's biome abstraction, handing the biome's namespaced key
 * string to the superclass, which getType then reports back.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractBiome;

import org.bukkit.block.Biome;

/**
 * A Bukkit biome, known by its namespaced key.
 */
public class BukkitBiome extends AbstractBiome {

    private final Biome biome;

    public BukkitBiome(Biome biome) {
        super(biome.getKey().toString());
        this.biome = biome;
    }

    public Biome getBiome() {
        return biome;
    }

    @Override
    public String getType() {
        return getKey();
    }
}
