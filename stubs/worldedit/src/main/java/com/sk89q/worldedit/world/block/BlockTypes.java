// Stand-in for the WorldEdit API: com.sk89q.worldedit.world.block.BlockTypes, the block types by id.
package com.sk89q.worldedit.world.block;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BlockTypes {

	// Declared before the constants, which register themselves here.
	private static final Map<String, BlockType> TYPES = new ConcurrentHashMap<>();

	public static final BlockType AIR = get("minecraft:air");
	public static final BlockType CAVE_AIR = get("minecraft:cave_air");
	public static final BlockType VOID_AIR = get("minecraft:void_air");
	public static final BlockType CHEST = get("minecraft:chest");

	private BlockTypes() {
	}

	/**
	 * The one type for the id; ids without a namespace are taken as {@code minecraft:}. The stand-in
	 * knows no fixed list of blocks, so a type is made the first time its id is asked for.
	 */
	public static BlockType get(String id) {
		String key = id.toLowerCase(Locale.ROOT);
		if (key.indexOf(':') < 0) {
			key = "minecraft:" + key;
		}
		// WorldEdit's BlockTypes.get gives null for an unknown id instead.
		return TYPES.computeIfAbsent(key, BlockType::new);
	}
}
