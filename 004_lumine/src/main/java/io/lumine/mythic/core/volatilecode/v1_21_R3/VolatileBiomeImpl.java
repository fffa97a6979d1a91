/*
 * Wraps a server biome holder as an AbstractBiome, keeping its numeric id, string key and the
 * holder; Lombok @Data supplies getters, equals, hashCode and toString over these final fields.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import lombok.Data;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeBase;

@Data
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
		// The biome is read from holder.a() once here and stored, not looked up on each access.
		biome = holder.a();
	}
	
	@Override
	public String getType() {
		return key;
	}
}
