/*
 * Builds a tool component from an item's config by reading an optional per-block durability cost,
 * an optional default mining speed and a list of mining rules, then hands itself to the item stack
 * adapter to apply. Each rule row names blocks as a comma list of materials or `#`-prefixed block
 * tags. The row's speed and correctness flag are shared by every tag and material it names. Each
 * tag becomes its own rule, while all plain materials in a row are gathered into one rule.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

/**
 * Configuration for the tool component.
 */
@Data
public class AbstractItemToolComponent implements AbstractItemComponent {
    /**
     * Null when the key is absent, so the item stack adapter can tell "not configured" apart from
     * a configured value.
     */
    private Integer damagePerBlock;
    private Float defaultMiningSpeed;
    private List<AbstractToolRule> rules = new ArrayList<>();

    public AbstractItemToolComponent(MythicItem mythicItem, MythicConfig config) {
        if (config.isSet("DamagePerBlock")) {
            this.damagePerBlock = config.getInt("DamagePerBlock");
        }
        if (config.isSet("DefaultMiningSpeed")) {
            this.defaultMiningSpeed = config.getFloat("DefaultMiningSpeed");
            // A negative speed is replaced by 1.0 rather than clamped, so -0.5 becomes 1.0, not 0.
            if (this.defaultMiningSpeed < 0) {
                MythicLogger.errorGenericConfig(config, "DefaultMiningSpeed cannot be less than 0, using 1.0f instead");
                this.defaultMiningSpeed = 1f;
            }
        }
        for (Map<?, ?> map : config.getMapList("Rules")) {
            String materialsString = (String) map.get("materials");
            // Missing keys default to a speed of 1.0 and to not being correct for the block.
            float speed = map.containsKey("speed") ? ((Number) map.get("speed")).floatValue() : 1f;
            boolean isCorrectForBlock = map.containsKey("isCorrectForBlock") ? (boolean)map.get("isCorrectForBlock") : false;
            String[] split = materialsString.split(",");
            ArrayList<Material> materials = new ArrayList<>();
            for (String entry : split) {
                entry = entry.trim();
                boolean isTag = entry.startsWith("#");
                String tagName = isTag ? entry.substring(1) : entry;
                // A tag lookup is tried for `#` entries, and also for a lone entry without `#`. So
                // "materials: logs" may resolve as the block tag minecraft:logs, while "logs,
                // stone" is only ever matched as materials.
                if (!tagName.isEmpty() && (isTag || split.length == 1)) {
                    NamespacedKey key = NamespacedKey.fromString(tagName.toLowerCase(Locale.ROOT));
                    // Block tags are looked up in the "blocks" registry; an unparsable key skips
                    // the lookup.
                    Tag<Material> tag = key == null ? null : Bukkit.getTag("blocks", key, Material.class);
                    if (tag != null) {
                        this.rules.add(new AbstractToolRule(null, tag, speed, isCorrectForBlock));
                        // A found tag becomes its own rule and is not added to the shared material
                        // list.
                        continue;
                    } else if (isTag) {
                        MythicLogger.errorGenericConfig(config, "Block tag " + entry + " is not a valid block tag");
                        // An unknown `#` tag is logged and skipped, with no fallback to a
                        // material.
                        continue;
                    }
                }
                // This is reached for plain entries in multi-entry lists, or for a lone entry
                // whose tag lookup failed.
                Material material = Material.matchMaterial(entry);
                if (material != null) {
                    materials.add(material);
                }
                else {
                    MythicLogger.errorGenericConfig(config, "Material " + entry + " is not a valid material");
                }
            }
            // A row that yields only tags, or only invalid names, adds no material rule.
            if (!materials.isEmpty()) {
                this.rules.add(new AbstractToolRule(materials, null, speed, isCorrectForBlock));
            }
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack item) {
        item.applyToolComponent(this);
    }

    /**
     * Represents a single row in the "Rules" section.
     */
    @Data
    @AllArgsConstructor
    public class AbstractToolRule {
        /**
         * In the rules built by the constructor, exactly one of materials or tag is set and the
         * other is null.
         */
        private List<Material> materials;
        private Tag<Material> tag;
        private Float speed;
        private Boolean isCorrectForBlock;
    }
}
