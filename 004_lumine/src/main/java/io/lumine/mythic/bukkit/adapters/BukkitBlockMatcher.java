/*
 * Builds a block filter from comma-separated text or a list of entries. Each entry goes into one
 * of three sets: whole materials, exact block states or block tags. Entries are parsed one at a
 * time, and any throwable is logged and skipped, so one bad entry never discards the rest. A block
 * matches when its material is in the material set, its data is in the state set, or any tag
 * contains its material. A matcher with no entries matches nothing.
 */
package io.lumine.mythic.bukkit.adapters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractBlockMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Collection;
import java.util.regex.Pattern;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public class BukkitBlockMatcher extends AbstractBlockMatcher {
	private @Getter final Collection<Material> materials = Sets.newHashSet();
	private @Getter final Collection<BlockData> specificBlocks = Sets.newHashSet();
	private @Getter final Collection<Tag<Material>> tags = Sets.newHashSet();

	public BukkitBlockMatcher(String filter) {
		// Splits on commas only, then handles each piece the same way as the collection
		// constructor.
		String[] split = filter.split(",");
		for (String line : split) {
			try {
				this.parse(line);
			} catch (Throwable ex) {
				MythicLogger.error("Failed to parse BlockMatcher element {0}", line);
				ex.printStackTrace();
			}
		}
	}

	public BukkitBlockMatcher(Collection<String> filter) {
		for (String line : filter) {
			try {
				this.parse(line);
			} catch (Throwable ex) {
				MythicLogger.error("Failed to parse BlockMatcher element {0}", line);
				ex.printStackTrace();
			}
		}
	}

	private void parse(String filter) {
		if (filter == null || filter.isEmpty())
			return;
		// An entry such as "#logs" becomes "minecraft:logs" and is looked up among block tags. An
		// unknown tag is logged and adds nothing.
		if (filter.startsWith("#")) {
			filter = filter.substring(1);
			if (!filter.contains(":")) {
				filter = "minecraft:" + filter;
			}
			NamespacedKey tagKey = NamespacedKey.fromString(filter);
			Tag<Material> tag = Bukkit.getTag("blocks", tagKey, Material.class);
			if (tag != null) {
				this.tags.add(tag);
			} else {
				MythicLogger.error("[BlockType] BlockTag '#" + tagKey + "' does not exist");
			}
			return;
		}
		if (filter.contains("*")) {
			// Only the first '*' is a wildcard. The text on each side is quoted and upper-cased,
			// so "*_log" matches OAK_LOG, BIRCH_LOG and every other material name ending in _LOG.
			int wildcardIndex = filter.indexOf('*');
			String before = filter.substring(0, wildcardIndex);
			String after = filter.substring(wildcardIndex + 1);
			String regex = "^" + Pattern.quote(before).toUpperCase() + ".*" + Pattern.quote(after).toUpperCase() + "$";
			Pattern pattern = Pattern.compile(regex);
			for (Material material : Material.values()) {
				if (pattern.matcher(material.name()).matches()) {
					this.materials.add(material);
				}
			}
		} else if (filter.contains("[")) {
			try {
				BlockData blockData = Bukkit.createBlockData(filter.toLowerCase());
				if (blockData != null) {
					this.specificBlocks.add(blockData);
					return;
				}
			} catch (Exception exception) {
				return;
			}
		}
		// Plain names resolve against the Material enum by their upper-cased form. The wildcard
		// branch has no return, so wildcard text also reaches this lookup and the one below.
		Material material = Material.getMaterial(filter.toUpperCase());
		if (material != null) {
			this.materials.add(material);
			return;
		}

		// Names that are not enum constants go to the bootstrap's block lookup, and an
		// InvalidBlock result adds nothing.
		AbstractBlock block = MythicBukkit.inst().getBootstrap().getBlock(filter);
		if (!(block instanceof AbstractBlock.InvalidBlock)) {
			this.specificBlocks.add(block.getBlockData());
		}

		// This check looks at the sets as a whole. Once "stone" has been added, for example, a
		// later unresolvable entry is not reported here.
		if (this.materials.isEmpty() && this.specificBlocks.isEmpty()) {
			MythicLogger.error("[BlockType] '" + filter + "' is not a valid block type.");
		}
	}

	@Override
	public boolean matches(AbstractLocation location) {
		AbstractBlock block = location.getBlock();
		if (!this.materials.isEmpty() && this.materials.contains(block.getBlockData().getMaterial()))
			return true;
		// State entries are found through BlockData equality in the hash set, so a world block
		// needs the same full state to match.
		if (!this.specificBlocks.isEmpty() && this.specificBlocks.contains(block.getBlockData()))
			return true;
		if (!this.tags.isEmpty()) {
			Material material = block.getBlockData().getMaterial();
			for (Tag<Material> tag : this.tags) {
				if (tag.isTagged(material))
					return true;
			}
		}
		return false;
	}

	public boolean matches(Block block) {
		// Checks in the same order as the location form, but reads the material from
		// block.getType().
		if (!this.materials.isEmpty() && this.materials.contains(block.getType()))
			return true;
		if (!this.specificBlocks.isEmpty() && this.specificBlocks.contains(block.getBlockData()))
			return true;
		if (!this.tags.isEmpty()) {
			Material material = block.getBlockData().getMaterial();
			for (Tag<Material> tag : this.tags) {
				if (tag.isTagged(material))
					return true;
			}
		}
		return false;
	}
}
