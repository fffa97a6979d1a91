// Stand-in for the WorldEdit API: com.sk89q.worldedit.bukkit.BukkitWorld, a Bukkit world as a WorldEdit world.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

public class BukkitWorld implements World {

	// Horizontal bound of a world.
	private static final int BORDER = 30_000_000;

	private final org.bukkit.World world;

	public BukkitWorld(org.bukkit.World world) {
		this.world = world;
	}

	public org.bukkit.World getWorld() {
		return world;
	}

	@Override
	public String getName() {
		return world.getName();
	}

	@Override
	public BlockVector3 getMinimumPoint() {
		return BlockVector3.at(-BORDER, world.getMinHeight(), -BORDER);
	}

	@Override
	public BlockVector3 getMaximumPoint() {
		return BlockVector3.at(BORDER - 1, world.getMaxHeight() - 1, BORDER - 1);
	}

	@Override
	public BlockState getBlock(BlockVector3 position) {
		return BukkitAdapter.adapt(world.getBlockAt(position.getX(), position.getY(), position.getZ()).getBlockData());
	}

	@Override
	public BaseBlock getFullBlock(BlockVector3 position) {
		return getBlock(position).toBaseBlock();
	}

	@Override
	public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) {
		world.getBlockAt(position.getX(), position.getY(), position.getZ()).setBlockData(BukkitAdapter.adapt(block.toImmutableState()));
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BukkitWorld other && other.world.equals(world);
	}

	@Override
	public int hashCode() {
		return world.hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
