/*
 * Structure adapter that stores a registry key, a numeric id, the server's structure holder and
 * the structure itself as given; only the key goes to the superclass, and no accessors are added
 * here.
 */
package io.lumine.mythic.core.volatilecode.v26_3;

import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;

public class VolatileStructureImpl extends AbstractStructure {
	private final String key;
	private final int id;

	private final Structure structure;
	private final Holder<Structure> holder;

	public VolatileStructureImpl(final VolatileWorldHandler volatileWorldHandler, final int id, final String key, final Holder.Reference<Structure> holder, final Structure structure) {
		super(key);
		this.key = key;
		this.id = id;
		this.holder = holder;
		this.structure = structure;
	}
}
