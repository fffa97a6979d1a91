/*
 * Holds a world-generation structure with its registry holder, numeric id and key, and passes the
 * key to the superclass. Unlike the biome wrapper it has no Lombok accessors, so these fields are
 * read only inside this class.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1;

import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;

public class VolatileStructureImpl extends AbstractStructure {
  private final String key; 
  private final int id;
  private final Structure structure;
  private final Holder<Structure> holder;

  public VolatileStructureImpl(VolatileWorldHandler volatileWorldHandler, int id, String key, Holder<Structure> holder, Structure structure) {
    super(key);
    this.key = key;
    this.id = id;
    this.holder = holder;
    this.structure = structure;
  }
}
