/*
 * Wraps a registered structure as an AbstractStructure, holding its numeric id, string key,
 * registry holder and structure value.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3;

import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;

public class VolatileStructureImpl extends AbstractStructure {
    private final String key;
    private final int id;
    private final Structure structure;
    private final Holder<Structure> holder;

    /**
     * Unlike the biome wrapper, the structure is passed in separately rather than read from the
     * holder, and the Holder.c argument is stored as a plain Holder.
     */
    public VolatileStructureImpl(VolatileWorldHandler volatileWorldHandler, int id, String key, Holder.c<Structure> holder, Structure structure) {
        super(key);
        this.key = key;
        this.id = id;

        this.holder = holder;
        this.structure = structure;
    }
}
