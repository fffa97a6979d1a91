/*
 * Wraps a server biome holder together with its numeric id and string key, reporting the key as
 * the biome type; Lombok's @Data supplies getters, equals, hashCode and toString from the four
 * final fields.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import lombok.Data;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

@Data
public class VolatileBiomeImpl extends AbstractBiome {
    private final int id;
    private final String key;
    private final Biome biome;
    private final Holder<Biome> holder;

    public VolatileBiomeImpl(VolatileWorldHandler volatileWorldHandler, int id, String key, Holder<Biome> holder) {
        super(key);
        this.id = id;
        this.key = key;
        this.holder = holder;
        // The biome is read from the holder once, at construction.
        this.biome = holder.value();
    }

    @Override
    public String getType() {
        // The same key passed to the superclass constructor.
        return this.key;
    }
}
