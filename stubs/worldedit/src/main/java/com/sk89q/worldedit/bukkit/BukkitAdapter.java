// Stand-in for the WorldEdit API: com.sk89q.worldedit.bukkit.BukkitAdapter, converts between Bukkit and WorldEdit types.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

public final class BukkitAdapter {

	private BukkitAdapter() {
	}

	public static World adapt(org.bukkit.World world) {
		return world == null ? null : new BukkitWorld(world);
	}

	/**
	 * The Bukkit world of a WorldEdit world; a world that is not a BukkitWorld is looked up by name.
	 */
	public static org.bukkit.World adapt(World world) {
		// Null or an unknown name gives null here; WorldEdit's adapter throws for both.
		if (world == null) {
			return null;
		}
		if (world instanceof BukkitWorld bukkitWorld) {
			return bukkitWorld.getWorld();
		}
		return Bukkit.getWorld(world.getName());
	}

	public static BukkitPlayer adapt(Player player) {
		return new BukkitPlayer(player);
	}

	public static BlockState adapt(BlockData blockData) {
		return BlockState.get(blockData.getAsString());
	}

	public static BlockData adapt(BlockState blockState) {
		return Bukkit.createBlockData(blockState.getAsString());
	}

	/**
	 * The Bukkit material of a block type, found by its namespaced id; null if there is none.
	 */
	public static Material adapt(BlockType blockType) {
		return Material.matchMaterial(blockType.getId());
	}
}
