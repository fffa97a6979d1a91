// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.Extent, something blocks are read from and written to.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

/**
 * WorldEdit's Extent declares many more methods.
 */
public interface Extent {

	BlockVector3 getMinimumPoint();

	BlockVector3 getMaximumPoint();

	BlockState getBlock(BlockVector3 position);

	BaseBlock getFullBlock(BlockVector3 position);

	<T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) throws WorldEditException;
}
