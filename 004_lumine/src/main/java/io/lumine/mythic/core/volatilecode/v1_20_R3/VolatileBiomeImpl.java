/*
 * Wraps a biome registry holder as an AbstractBiome, keeping its numeric id, string key and the
 * BiomeBase read from the holder once at construction. Lombok supplies getters, equals, hashCode
 * and toString over these fields, and getType reports the key.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeBase;

@SuppressWarnings({"FieldCanBeLocal"})
@Getter
@EqualsAndHashCode
@ToString
public class VolatileBiomeImpl extends AbstractBiome {
	private final int id;
	private final String key;
	private final BiomeBase biome;
	private final Holder<BiomeBase> holder;

	public VolatileBiomeImpl(VolatileWorldHandler volatileWorldHandler, int id, String key, Holder<BiomeBase> holder) {
		super(key);
		this.id = id;
		this.key = key;
		this.holder = holder;
		this.biome = holder.a();
	}

	@Override
	public String getType() {
		return key;
	}
}
