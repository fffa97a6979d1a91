/*
 * Biome adapter that pairs a registry key and a numeric id with the server's biome holder. Lombok
 * generates getters and toString, and generates equals and hashCode over these four fields only,
 * leaving out the superclass.
 */
package io.lumine.mythic.core.volatilecode.v26_3;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import lombok.Data;
import lombok.EqualsAndHashCode;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

@Data
@EqualsAndHashCode(callSuper = false)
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
        // Resolved from the holder once here and then stored.
        this.biome = holder.value();
    }

    @Override
    public String getType() {
        return this.key;
    }

}
