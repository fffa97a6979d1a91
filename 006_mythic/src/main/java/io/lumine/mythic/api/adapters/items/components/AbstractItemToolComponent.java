/*
 * Reads an item's tool settings from its config: the durability cost per block broken, a default
 * mining speed, and a list of per-block rules. Each entry under Rules names one block tag, one
 * material or a comma-separated list of materials, with an optional speed and a correct-for-block
 * flag. The rule list is built once in the constructor, and apply hands the whole component to the
 * item stack adapter.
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

@Data
public class AbstractItemToolComponent implements AbstractItemComponent {
    /**
     * One parsed rule, holding either a tag or a material list, with the other left null.
     */
    @Data
    @AllArgsConstructor
    public class AbstractToolRule {
        private List<Material> materials;
        private Tag<Material> tag;
        private Float speed;
        private Boolean isCorrectForBlock;
    }

    /**
     * Both scalar settings stay null when their keys are unset, so an absent setting can be told
     * apart from 0.
     */
    private Integer damagePerBlock;
    private Float defaultMiningSpeed;
    private List<AbstractToolRule> rules = new ArrayList<>();

    public AbstractItemToolComponent(MythicItem item, MythicConfig config) {
        if (config.isSet("DamagePerBlock")) {
            this.damagePerBlock = config.getInt("DamagePerBlock");
        }

        if (config.isSet("DefaultMiningSpeed")) {
            this.defaultMiningSpeed = config.getFloat("DefaultMiningSpeed");

            // A negative speed is logged and replaced with 1.0, while 0 is accepted.
            if (this.defaultMiningSpeed < 0) {
                MythicLogger.errorGenericConfig(config, "DefaultMiningSpeed cannot be less than 0, using 1.0f instead");
                this.defaultMiningSpeed = 1.0f;
            }
        }

        // A missing materials key or a non-numeric speed value would throw here, so the entries
        // are expected to be well-formed.
        for (Map<?, ?> rule : config.getMapList("Rules")) {
            String materials = (String)rule.get("materials");
            // The speed may be any YAML number; the flag is cast assuming YAML gave a boolean.
            double speed = rule.containsKey("speed") ? ((Number)rule.get("speed")).doubleValue() : 1.0;
            boolean isCorrectForBlock = rule.containsKey("isCorrectForBlock") ? (boolean)rule.get("isCorrectForBlock") : false;

            var split = materials.split(",");
            // With a single name, a block tag is tried before a material, so for example "logs"
            // resolves to the tag minecraft:logs.
            if (split.length == 1) {
                // Only the tag lookup lowercases the name, while the material lookup below uses it
                // exactly as written.
                var tag = Bukkit.getTag("blocks", NamespacedKey.minecraft(split[0].toLowerCase(Locale.ROOT)), Material.class);
                if (tag != null) {
                    this.rules.add(new AbstractToolRule(null, tag, (float)speed, isCorrectForBlock));
                    continue;
                }

                var mat = Material.getMaterial(split[0]);
                if (mat != null) {
                    this.rules.add(new AbstractToolRule(List.of(mat), null, (float)speed, isCorrectForBlock));
                    continue;
                }

                // After this error the entry falls through to the list branch below rather than
                // continuing.
                MythicLogger.errorGenericConfig(config, "Material " + split[0] + " is not a valid material");
            }

            // For "STONE,DIRT" both names are looked up and a single rule holds both. Names that
            // don't resolve are logged and dropped, so the rule keeps only the valid ones.
            var mats = new ArrayList<Material>();
            for (var mat : split) {
                var material = Material.getMaterial(mat);
                if (material != null) {
                    mats.add(material);
                } else {
                    MythicLogger.errorGenericConfig(config, "Material " + mat + " is not a valid material");
                }
            }

            this.rules.add(new AbstractToolRule(mats, null, (float)speed, isCorrectForBlock));
        }
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack stack) {
        stack.applyToolComponent(this);
    }
}
