/*
 * Holds one biome registry entry: numeric id, key, holder, and the biome filled from that holder
 * at construction, all final. Lombok generates the getters, a toString, and equals/hashCode over
 * these four fields alone, ignoring superclass state.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeBase;

@Getter
@EqualsAndHashCode(callSuper = false)
@ToString
public class VolatileBiomeImpl extends AbstractBiome {
    private final int id;
    private final String key;
    private final BiomeBase biome;
    private final Holder<BiomeBase> holder;

    public VolatileBiomeImpl(final VolatileWorldHandler volatileWorldHandler, final int id, final String key, final Holder<BiomeBase> holder) {
        super(key);
        this.id = id;
        this.key = key;
        this.holder = holder;
        this.biome = holder.a();
    }

    @Override
    public String getType() {
        // The same key string passed to the superclass.
        return this.key;
    }
}
