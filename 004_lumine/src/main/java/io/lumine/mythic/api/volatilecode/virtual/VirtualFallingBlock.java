/*
 * Stores the block data given at construction for an abstract packet-only entity.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import org.bukkit.block.data.BlockData;

public abstract class VirtualFallingBlock implements PacketEntity {

	private final BlockData blockData;

	public VirtualFallingBlock(BlockData blockData) {
		super();
		this.blockData = blockData;
	}
}
