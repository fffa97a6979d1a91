/*
 * Tests whether the armor in one equipment slot of an entity carries a trim whose pattern and
 * material keys match the configured ones. The constructor parses the slot and normalizes the
 * pattern and material through resolveParam, where null stands for "match anything". check then
 * rejects old servers, a NONE slot, empty slots, items without armor metadata and untrimmed armor.
 * Finally it compares each non-null filter against the trim's namespaced key.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;

/**
 * Checks whether the equipment in a slot has a trim with matching pattern and/or
 * material. Only applicable to armor pieces that support trim metadata (1.20+).
 *
 * <pre>
 * # Any trim pattern on head slot
 * - trim{slot=HEAD;pattern=any}
 *
 * # Specific pattern
 * - trim{slot=CHEST;pattern=minecraft:shield_trim}
 *
 * # Specific pattern AND material
 * - trim{slot=LEGS;pattern=minecraft:wayfinder_trim;material=minecraft:diamond}
 * </pre>
 */
@MythicCondition(
    author = "DevBravo",
    name = "trim",
    aliases = "armortrim",
    description = "Tests if equipped armor has a specific trim pattern and/or material"
)
public class TrimCondition extends SkillCondition implements IEntityCondition {

    @MythicField(name = "slot", aliases = "s",
        description = "The equipment slot to check",
        defValue = "HEAD")
    private final EquipSlot slot;

    @MythicField(name = "pattern", aliases = "p",
        description = "The trim pattern to match (namespace:id). Use ANY or omit to match any pattern.")
    private final String pattern;

    @MythicField(name = "material", aliases = { "mat", "m" },
        description = "The trim material to match (namespace:id). Use ANY or omit to match any material.")
    private final String material;

    public TrimCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The slot name is upper-cased before lookup, so slot=chest and slot=CHEST resolve alike,
        // and an unset slot becomes HEAD.
        this.slot = EquipSlot.of(mlc.getString(new String[] { "slot", "s" }, "HEAD").toUpperCase());

        String p = mlc.getString(new String[] { "pattern", "p" }, null);
        String mat = mlc.getString(new String[] { "material", "mat", "m" }, null);

        this.pattern = resolveParam(p);
        this.material = resolveParam(mat);
    }

    /**
     * Maps a missing value, or ANY in any case, to null, which check treats as no filter. It
     * prefixes bare ids with the minecraft namespace, so wayfinder_trim becomes
     * minecraft:wayfinder_trim, while a value that already contains a colon is kept as it is.
     */
    private static String resolveParam(String value) {
        if (value == null || value.equalsIgnoreCase("ANY")) return null;
        return value.contains(":") ? value : "minecraft:" + value;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean check(AbstractEntity entity) {
        // Servers before 1.20 fail outright, before any use of the trim API below.
        if (ServerVersion.isBefore(MinecraftVersions.v1_20)) return false;

        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION,
            "Checking TRIM Condition on slot={0}, pattern={1}, material={2}", slot, pattern, material);
        // A slot that resolved to NONE is rejected with a debug note before the entity is queried.
        if (slot == EquipSlot.NONE) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Invalid slot supplied");
            return false;
        }

        // An empty slot yields no item, and the condition fails.
        AbstractItemStack abstractItem = slot.get(entity).orElse(null);
        if (abstractItem == null) return false;

        @SuppressWarnings("deprecation")
        ItemStack bukkit = BukkitAdapter.adapt(abstractItem);
        // Only items whose meta is ArmorMeta can hold a trim; any other item in the slot fails at
        // the final return.
        if (bukkit.getItemMeta() instanceof ArmorMeta armorMeta) {
            ArmorTrim trim = armorMeta.getTrim();
            if (trim == null) return false;

            // Keys are compared ignoring case, so minecraft:Shield_Trim matches
            // minecraft:shield_trim; with both filters null, any trim passes.
            if (pattern != null) {
                String key = trim.getPattern().key().asString();
                if (!key.equalsIgnoreCase(pattern)) {
                    MythicLogger.debug(MythicLogger.DebugLevel.CONDITION,
                        "- Trim pattern mismatch: expected={0}, found={1}", pattern, key);
                    return false;
                }
            }

            if (material != null) {
                String key = trim.getMaterial().key().asString();
                if (!key.equalsIgnoreCase(material)) {
                    MythicLogger.debug(MythicLogger.DebugLevel.CONDITION,
                        "- Trim material mismatch: expected={0}, found={1}", material, key);
                    return false;
                }
            }

            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "+ Trim condition passed");
            return true;
        }

        return false;
    }
}
