/*
 * Wraps a server biome registry holder as a plugin-level biome, keeping its numeric id, its key
 * and the biome read from the holder at construction. Lombok generates getters for these fields,
 * and the key doubles as the reported type.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1;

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
    this.biome = holder.a();
  }
  
  @Override
  public String getType() {
    // Returns the same key string that was handed to the superclass constructor.
    return key;
  }
    
}
