/*
 * Holds a server structure together with its registry holder, numeric id and key, and passes the
 * key to AbstractStructure.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;

public class VolatileStructureImpl extends AbstractStructure {

	private final String key;
	private final int id;
	private final net.minecraft.world.level.levelgen.structure.Structure structure;
	private final net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure> holder;

	/**
	 * The holder arrives as the Holder.c subtype and is stored under the broader Holder type.
	 */
	public VolatileStructureImpl(VolatileWorldHandler volatileWorldHandler, int id, String key,
			net.minecraft.core.Holder.c<net.minecraft.world.level.levelgen.structure.Structure> holder,
			net.minecraft.world.level.levelgen.structure.Structure structure) {
		super(key);
		this.key = key;
		this.id = id;
		this.holder = holder;
		this.structure = structure;
	}

}
