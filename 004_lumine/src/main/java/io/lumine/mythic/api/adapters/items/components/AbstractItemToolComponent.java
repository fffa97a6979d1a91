/*
 * Reads tool settings from an item config and turns each entry of the Rules map list into a rule
 * that pairs a set of blocks with a mining speed and a correct-for-block flag. An entry naming a
 * single value is tried first as a vanilla block tag, then as one material. An entry with several
 * comma-separated names becomes a list of materials. apply hands the whole parsed component to the
 * item stack, which reads it through the Lombok getters.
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
     * Boxed, so it stays null when DamagePerBlock is not set and an unset value can be told apart
     * from zero.
     */
    private Integer damagePerBlock;
    /**
     * Null when unset. A configured negative value is replaced by 1.0f.
     */
    private Float defaultMiningSpeed;
    private List<AbstractToolRule> rules;

    public AbstractItemToolComponent(MythicItem mythicItem, MythicConfig config) {
        // Created before parsing so that rules is never null, even when no rule entries are read.
        this.rules = new ArrayList<>();
        if (config.isSet("DamagePerBlock")) {
            this.damagePerBlock = config.getInt("DamagePerBlock");
        }
        if (config.isSet("DefaultMiningSpeed")) {
            this.defaultMiningSpeed = config.getFloat("DefaultMiningSpeed");
            // Example: DefaultMiningSpeed -2 logs an error and becomes 1.0f, while 0 is accepted
            // as is.
            if (this.defaultMiningSpeed < 0) {
                MythicLogger.errorGenericConfig(config, "DefaultMiningSpeed cannot be less than 0, using 1.0f instead");
                this.defaultMiningSpeed = 1.0f;
            }
        }
        // Parse rules
        List<Map<?, ?>> rulesSection = config.getMapList("Rules");
        for (Map<?, ?> ruleMap : rulesSection) {
            // Grab string of materials, speed
            String materialsString = (String) ruleMap.get("materials");
            // Defaults to 1.0 when absent. Any Number is accepted, so an integer 2 from the config
            // becomes 2.0.
            double speed = ruleMap.containsKey("speed") ? ((Number) ruleMap.get("speed")).doubleValue() : 1.0;
            // Defaults to false when the key is absent.
            boolean isCorrectForBlock = ruleMap.containsKey("isCorrectForBlock") ? (boolean) ruleMap.get("isCorrectForBlock") : false;

            // Parse materials by comma
            String[] materials = materialsString.split(",");
            // Single entry: a block tag or a single material
            if (materials.length == 1) {
                // Try tag
                Tag<Material> materialTag = Bukkit.getTag("blocks", NamespacedKey.minecraft(materials[0].toLowerCase()), Material.class);
                // The single name is lower-cased and looked up as a minecraft block tag, so "LOGS"
                // resolves minecraft:logs.
                if (materialTag != null) {
                    // A tag rule carries a null material list, and continue skips the list
                    // building below.
                    rules.add(new AbstractToolRule(null, materialTag, (float) speed, isCorrectForBlock));
                    continue;
                } else {
                    // Try material
                    Material material = Material.getMaterial(materials[0].toUpperCase());
                    // The name is upper-cased for the enum lookup, so "stone" becomes STONE. A hit
                    // gives a one-element list with a null tag.
                    if (material != null) {
                        rules.add(new AbstractToolRule(List.of(material), null, (float) speed, isCorrectForBlock));
                        continue;
                    } else {
                        MythicLogger.errorGenericConfig(config, "Material " + materials[0] + " is not a valid material");
                    }
                }
            }
            // Multiple materials
            List<Material> materialList = new java.util.ArrayList<>();
            // Each name is trimmed and upper-cased, so "stone, dirt" yields STONE and DIRT.
            // Unknown names are logged and left out of the list.
            for (String material : materials) {
                material = material.trim().toUpperCase();
                Material materialEnum = Material.getMaterial(material);
                if (materialEnum != null) {
                    materialList.add(materialEnum);
                } else {
                    MythicLogger.errorGenericConfig(config, "Material " + material + " is not a valid material");
                }
            }
            // The speed is narrowed from double to float when the rule is stored.
            rules.add(new AbstractToolRule(materialList, null, (float) speed, isCorrectForBlock));
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        // Passes this whole component to the stack rather than individual values.
        itemStack.applyToolComponent(this);
    }

    /**
     * A non-static inner class, so each rule holds a reference to its component. In every rule
     * built above, exactly one of materials or tag is non-null.
     */
    @Data
    @AllArgsConstructor
    public class AbstractToolRule {
        private List<Material> materials;
        private Tag<Material> tag;
        private Float speed;
        private Boolean isCorrectForBlock;
    }
}
