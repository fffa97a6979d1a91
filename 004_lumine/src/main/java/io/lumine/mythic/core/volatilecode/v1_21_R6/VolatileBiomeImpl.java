/*
 * Wraps a server biome holder as an AbstractBiome, storing its numeric id, string key, the holder,
 * and the biome read from the holder at construction. Lombok generates getters, equality over
 * these fields without the parent's, and a toString of all four. getType returns the key.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeBase;

@Getter
@EqualsAndHashCode(callSuper = false)
@ToString(onlyExplicitlyIncluded = true)
public class VolatileBiomeImpl extends AbstractBiome {

    @ToString.Include
    private final int id;

    @ToString.Include
    private final String key;

    @ToString.Include
    private final BiomeBase biome;

    @ToString.Include
    private final Holder<BiomeBase> holder;

    public VolatileBiomeImpl(VolatileWorldHandler volatileWorldHandler, int id, String key, Holder<BiomeBase> holder) {
        super(key);
        this.id = id;
        this.key = key;
        this.holder = holder;
        // The biome is read from the holder once here, and getBiome returns this stored value.
        this.biome = holder.a();
    }

    @Override
    public String getType() {
        return this.key;
    }
}
