// Stand-in for the WorldEdit API: com.sk89q.worldedit.EditSession, a batch of block changes to one world that can be undone.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditSession implements Extent, AutoCloseable {

	private final World world;
	// -1: no limit.
	private final int maxBlocks;
	// Changes not yet written to the world, in the order they were made.
	private final Map<BlockVector3, BaseBlock> pending = new LinkedHashMap<>();
	// The block each changed position held before this session first changed it; kept for undo.
	private final Map<BlockVector3, BaseBlock> before = new LinkedHashMap<>();

	EditSession(World world, int maxBlocks) {
		this.world = world;
		this.maxBlocks = maxBlocks;
	}

	public World getWorld() {
		return world;
	}

	@Override
	public BlockVector3 getMinimumPoint() {
		return world.getMinimumPoint();
	}

	@Override
	public BlockVector3 getMaximumPoint() {
		return world.getMaximumPoint();
	}

	@Override
	public BlockState getBlock(BlockVector3 position) {
		return getFullBlock(position).toImmutableState();
	}

	@Override
	public synchronized BaseBlock getFullBlock(BlockVector3 position) {
		BaseBlock block = pending.get(position);
		return block != null ? block : world.getFullBlock(position);
	}

	@Override
	public synchronized <B extends BlockStateHolder<B>> boolean setBlock(BlockVector3 position, B block) throws MaxChangedBlocksException {
		if (!before.containsKey(position)) {
			// The limit counts distinct positions here; WorldEdit's limiter counts every setBlock
			// call.
			if (maxBlocks >= 0 && before.size() >= maxBlocks) {
				throw new MaxChangedBlocksException(maxBlocks);
			}
			before.put(position, getFullBlock(position));
		}
		pending.put(position, block.toBaseBlock());
		return true;
	}

	/**
	 * Sets every block of the region; returns the number of blocks set.
	 */
	public <B extends BlockStateHolder<B>> int setBlocks(Region region, B block) throws MaxChangedBlocksException {
		int affected = 0;
		for (BlockVector3 position : region) {
			if (setBlock(position, block)) {
				affected++;
			}
		}
		return affected;
	}

	/**
	 * Sets the blocks of the region whose current state is one of filter; returns the number set.
	 */
	public <B extends BlockStateHolder<B>> int replaceBlocks(Region region, Set<BaseBlock> filter, B replacement) throws MaxChangedBlocksException {
		int affected = 0;
		for (BlockVector3 position : region) {
			if (filter.contains(getFullBlock(position)) && setBlock(position, replacement)) {
				affected++;
			}
		}
		return affected;
	}

	/**
	 * Writes the pending changes to the world.
	 */
	public void flushSession() {
		List<Map.Entry<BlockVector3, BaseBlock>> changes;
		synchronized (this) {
			changes = new ArrayList<>(pending.entrySet());
			pending.clear();
		}
		for (Map.Entry<BlockVector3, BaseBlock> change : changes) {
			try {
				world.setBlock(change.getKey(), change.getValue());
			} catch (WorldEditException ex) {
				throw new IllegalStateException("Could not set block at " + change.getKey(), ex);
			}
		}
	}

	/**
	 * Puts back, through the given session, the blocks this session changed.
	 */
	public void undo(EditSession editSession) {
		List<Map.Entry<BlockVector3, BaseBlock>> changes;
		synchronized (this) {
			changes = new ArrayList<>(before.entrySet());
		}
		for (int i = changes.size() - 1; i >= 0; i--) {
			Map.Entry<BlockVector3, BaseBlock> change = changes.get(i);
			try {
				editSession.setBlock(change.getKey(), change.getValue());
			} catch (MaxChangedBlocksException ex) {
				throw new IllegalStateException("Undo passed the block limit", ex);
			}
		}
	}

	/**
	 * Flushes the pending changes; the session can still be undone afterwards.
	 */
	@Override
	public void close() {
		flushSession();
	}
}
