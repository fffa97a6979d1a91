/*
 * Wraps one Bukkit block state as the platform-neutral block type, so callers can place it at an
 * abstract location, test whether a location already holds it, or spawn a packet-only
 * falling-block copy. The state is fixed at construction, and every world operation first converts
 * the abstract location to a Bukkit Location.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BukkitBlock extends AbstractBlock {
	private final BlockData blockData;

	/**
	 * The string is parsed by Bukkit, so it may carry block-state properties as well as a
	 * material.
	 */
	public BukkitBlock(String type) {
		this.blockData = Bukkit.createBlockData(type);
	}

	public BukkitBlock(Material material) {
		this.blockData = material.createBlockData();
	}

	public BukkitBlock(BlockData blockData) {
		this.blockData = blockData;
	}

	/**
	 * Defaults to applying physics, so neighbouring blocks may react to the change.
	 */
	@Override
	public void set(AbstractLocation location) {
		set(location, true);
	}

	@Override
	public void set(AbstractLocation location, boolean physics) {
		Location l = BukkitAdapter.adapt(location);
		l.getBlock().setBlockData(this.blockData, physics);
	}

	@Override
	public boolean matches(AbstractLocation location) {
		BlockData tarBlock = BukkitAdapter.adapt(location).getBlock().getBlockData();
		// Only properties explicitly set in this block's data must match the world block;
		// unspecified ones are ignored.
		return tarBlock.matches(blockData);
	}

	@Override
	public PacketFallingBlock createFakeEntity(AbstractLocation location) {
		return MythicBukkit.inst().getVolatileCodeHandler().getWorldHandler().createVirtualBlock(blockData, location);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BukkitBlock block) {
			// The other block's data is the receiver, so only properties set in this block's data
			// are compared.
			return block.getBlockData().matches(blockData);
		}
		// A string matches when it names this block's material, ignoring case
		if (o instanceof String string) {
			return blockData.getMaterial().toString().equalsIgnoreCase(string);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return blockData.hashCode();
	}

	public BlockData getBlockData() {
		return blockData;
	}
}
