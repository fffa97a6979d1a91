/*
 * Turns a block filter, given as a comma-separated string or as a collection of entries, into
 * three lookup sets: plain materials, exact block states grouped by material, and block tags. Each
 * entry is parsed on its own, so one bad entry is logged and skipped without affecting the rest.
 * The two matches overloads check the three sets in the same order (material, then specific state,
 * then tag) and return true on the first hit, false if none hits.
 */
package io.lumine.mythic.bukkit.adapters;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractBlockMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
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

@Getter
public class BukkitBlockMatcher extends AbstractBlockMatcher {

    private final Collection<Material> materials = Sets.newHashSet();
    /**
     * States are keyed by their own material so that matching only compares a block against states
     * of the same material, not every configured state.
     */
    private final SetMultimap<Material, BlockData> specificBlocks = HashMultimap.create();
    private final Collection<Tag<Material>> tags = Sets.newHashSet();

    /**
     * Returns the flattened values only, so callers lose the material grouping used internally.
     */
    public Collection<BlockData> getSpecificBlocks() {
        return specificBlocks.values();
    }

    public BukkitBlockMatcher(String filter) {
        for (String line : MythicLineConfigImpl.splitTopLevelCommaList(filter)) {
            try {
                // A Throwable from any parse step is caught here, so a malformed entry never stops
                // the constructor or the entries after it.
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

    /**
     * The branch order matters: "*[axis=x]" contains '*' and would otherwise fall into the
     * name-wildcard branch, and "#" entries must be handled before any material lookup.
     */
    private void parse(String filter) {
        if (filter == null || filter.isEmpty()) {
            return;
        }

        // Block tag, eg "#logs"
        if (filter.startsWith("#")) {
            filter = filter.substring(1);
            // A bare tag gets the minecraft namespace, so "#logs" is looked up as
            // "minecraft:logs".
            if (!filter.contains(":"))
                filter = "minecraft:" + filter;
            NamespacedKey tagKey = NamespacedKey.fromString(filter);
            Tag<Material> tag = Bukkit.getTag("blocks", tagKey, Material.class);
            if (tag == null) {
                MythicLogger.error("[BlockType] BlockTag '#" + tagKey + "' does not exist");
                return;
            }
            this.tags.add(tag);
            return;
        }

        // Variant block type, eg *[axis=x]
        if (filter.startsWith("*[")) {
            // Everything from the first '[' is kept and lowercased, and each block material's key
            // is prefixed, for example "minecraft:oak_log[axis=x]". Materials that lack one of the
            // states throw and are skipped, so only compatible blocks are added.
            String blockState = filter.substring(filter.indexOf('['))
                    .toLowerCase();

            for (Material material : Material.values()) {
                if (!material.isBlock()) continue;

                try {
                    BlockData blockData = Bukkit.createBlockData(material.getKey() + blockState);
                    this.addSpecificBlock(blockData);
                } catch (IllegalArgumentException exception) {
                    // Block does not support these states -> skip it
                }
            }
            return;
        }

        // Wildcard block type, eg *_bricks
        if (filter.contains("*")) {
            final int wildcardIdx = filter.indexOf('*');

            final String before = filter.substring(0, wildcardIdx);
            final String after = filter.substring(wildcardIdx + 1);
            // The text is split only at the first '*', and both parts are quoted so any other
            // characters match literally. For "*_bricks", before is "" and after is "_bricks",
            // giving a pattern that matches names such as STONE_BRICKS.
            final String regex = "^" + Pattern.quote(before).toUpperCase() + ".*" + Pattern.quote(after).toUpperCase() + "$";
            final Pattern pattern = Pattern.compile(regex);

            boolean matched = false;
            // Every Material constant is tested by name, with no isBlock filter here.
            for (Material material : Material.values()) {
                if (pattern.matcher(material.name()).matches()) {
                    this.materials.add(material);
                    matched = true;
                }
            }

            if (!matched) {
                MythicLogger.error("[BlockType] Wildcard '" + filter + "' did not match any block type.");
            }
            return;
        }

        // Single block type, eg POLISHED_ANDESITE OR acacia_log[axis=x]
        String stateError = null;
        // A bracketed entry is first tried as a full block state. On failure its message is kept
        // so the final error can explain the state problem, and parsing falls back to treating the
        // entry as a plain name.
        if (filter.contains("[")) {
            try {
                BlockData blockData = Bukkit.createBlockData(filter.toLowerCase());
                this.addSpecificBlock(blockData);
                return; // No error and block is state specific -> Return
            } catch (IllegalArgumentException exception) {
                stateError = exception.getMessage();
                // Continue as normal type
            }
        }

        // Uppercasing lets lowercase names such as "polished_andesite" resolve to the enum
        // constant.
        Material material = Material.getMaterial(filter.toUpperCase());
        if (material != null) {
            this.materials.add(material);
            return;
        }

        // Block resolved by the bootstrap, eg JUNGLE_STAIRS
        AbstractBlock block = MythicBukkit.inst().getBootstrap().getBlock(filter);
        if (!(block instanceof AbstractBlock.InvalidBlock)) {
            this.addSpecificBlock(block.getBlockData());
            return;
        }

        if (stateError != null) {
            MythicLogger.error("[BlockType] '" + filter + "' is not a valid block state: " + stateError);
        } else {
            MythicLogger.error("[BlockType] '" + filter + "' is not a valid block type.");
        }
    }

    @Override
    public boolean matches(AbstractLocation location) {
        AbstractBlock block = location.getBlock();

        // Material
        if (!this.materials.isEmpty() && this.materials.contains(block.getBlockData().getMaterial())) {
            return true;
        }

        // Specific Block
        if (this.matchesSpecificBlock(block.getBlockData())) {
            return true;
        }

        // Tag
        if (!this.tags.isEmpty()) {
            Material material = block.getBlockData().getMaterial();
            for (Tag<Material> tag : this.tags) {
                if (tag.isTagged(material))
                    return true;
            }
        }

        return false;
    }

    private boolean matchesSpecificBlock(BlockData blockData) {
        // Only states stored under the block's material are checked. An empty result from the
        // multimap simply yields false.
        for (BlockData specific : this.specificBlocks.get(blockData.getMaterial())) {
            if (blockData.matches(specific)) {
                return true;
            }
        }
        return false;
    }

    private void addSpecificBlock(BlockData blockData) {
        this.specificBlocks.put(blockData.getMaterial(), blockData);
    }

    /**
     * Same checks for a Bukkit Block directly, reading the material from getType for the first
     * check instead of from the block data.
     */
    public boolean matches(Block block) {
        // Material
        if (!this.materials.isEmpty() && this.materials.contains(block.getType())) {
            return true;
        }

        // Specific Block
        if (this.matchesSpecificBlock(block.getBlockData())) {
            return true;
        }

        // Tag
        if (!this.tags.isEmpty()) {
            Material material = block.getBlockData().getMaterial();
            for (Tag<Material> mythicBlockTag : this.tags) {
                if (mythicBlockTag.isTagged(material))
                    return true;
            }
        }

        return false;
    }
}
