/*
 * Holds one structure entry for the Mythic API: the key goes both to AbstractStructure and to a
 * local field, kept with an integer id, the registry holder and the Structure instance, all fixed
 * at construction.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5;

import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;

public class VolatileStructureImpl extends AbstractStructure {

	private final String key;
	private final int id;

	private final Structure structure;
	private final Holder<Structure> holder;

	public VolatileStructureImpl(final VolatileWorldHandler volatileWorldHandler, int id, final String key, Holder.c<net.minecraft.world.level.levelgen.structure.Structure> holder, Structure structure) {
		super(key);
		this.key = key;
		this.id = id;
		this.holder = holder;
		this.structure = structure;
	}
}
