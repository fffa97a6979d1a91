/*
 * Builds a blocking settings object from an item's config: the constructor reads each optional
 * key, replaces out-of-range numbers with fixed fallbacks and logs an error for each such case.
 * Scalar fields stay null when their key is absent. Reduction entries are collected into a list
 * that starts empty. apply then passes the whole object to the item stack, which reads the parsed
 * values back through the Lombok-generated getters.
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

@Data
public class AbstractItemBlocksAttacksComponent implements AbstractItemComponent {

    /**
     * Holds exactly one of three forms, as chosen by parseDamageTypeSelector: a single type name,
     * a list of names, or the all flag with both other fields null.
     */
    @Data
    @AllArgsConstructor
    public static class DamageTypeSelector {
        private String single;
        private List<String> many;
        private boolean all;

        public static DamageTypeSelector all() {
            return new DamageTypeSelector(null, null, true);
        }
    }

    @Data
    @AllArgsConstructor
    public class DamageReduction {
        private DamageTypeSelector type;
        private float base;
        private float factor;
        private float horizontalBlockingAngle;
    }

    @Data
    @AllArgsConstructor
    public class ItemDamage {
        /**
         * Boxed so that null can mean the key was not set, since the constructor leaves absent
         * keys null instead of defaulting them.
         */
        private Float threshold;
        private Float base;
        private Float factor;
    }

    /**
     * The number of seconds the player is not considered blocking or blocked, so that all animations progress as usual.
     */
    private Float blockDelaySeconds;

    /**
     * Cooldown scale applied to the item's CooldownComponent (if present) when successfully blocking. Must be non-negative.
     */
    private Float disableCooldownScale;

    /**
     * Damage types reductions
     */
    private List<DamageReduction> damageReductions = new ArrayList<>();
    /**
     * Item damage when block is hit.
     */
    private ItemDamage itemDamage;
    /**
     * Sound to play when a nearby player hits a blocking living entity (with this item).
     */
    private Object hitBlockSound; //Either String sound namespace or NMS sound event holder
    /**
     * Sound to play when blocking stops because of an attack.
     */
    private Object disabledSound; //Either String sound namespace or NMS sound event holder
    /**
     * The tag of damage types that bypass blocking.
     */
    private String bypassedBy;

    public AbstractItemBlocksAttacksComponent(MythicItem mythicItem, MythicConfig config) {
        if (config.isSet("BlockDelaySeconds")) {
            this.blockDelaySeconds = config.getFloat("BlockDelaySeconds");
            // A negative value is clamped to 0, so -2 becomes 0.
            if (this.blockDelaySeconds < 0) {
                MythicLogger.errorGenericConfig(config, "BlockDelaySeconds cannot be less than 0, using 0 instead");
                this.blockDelaySeconds = 0F;
            }
        }
        if(config.isSet("DisableCooldownScale")) {
            this.disableCooldownScale = config.getFloat("DisableCooldownScale");
            // Unlike the other clamps, a negative scale falls back to 1 rather than 0.
            if (this.disableCooldownScale < 0) {
                MythicLogger.errorGenericConfig(config, "DisableCooldownScale cannot be less than 0, using 1 instead");
                this.disableCooldownScale = 1F;
            }
        }

        // Each map is one reduction entry. An entry with neither Base nor Factor is logged and
        // skipped, and an entry missing only one of them uses 0 for that value.
        List<Map<?, ?>> reducList = config.getMapList("DamageReductions");
        for (Map<?, ?> red : reducList) {
            Object typeObj = red.get("Type");
            DamageTypeSelector selector = parseDamageTypeSelector(config, typeObj);
            boolean hasBase = red.containsKey("Base");
            boolean hasFactor = red.containsKey("Factor");
            if (!hasBase && !hasFactor) {
                MythicLogger.errorGenericConfig(config, "DamageReductions entry must specify Base and/or Factor");
                continue;
            }
            // A present but non-numeric value also yields 0, so Base: "5" written as a string
            // gives 0.
            float base = hasBase ? toFloat(red.get("Base"), 0f) : 0f;
            float factor = hasFactor ? toFloat(red.get("Factor"), 0f) : 0f;
            // The angle defaults to 90 when it is absent or not a number, and a negative value is
            // also reset to 90.
            float angle = red.containsKey("HorizontalBlockingAngle") ? toFloat(red.get("HorizontalBlockingAngle"), 90f) : 90f;
            if (angle < 0) {
                MythicLogger.errorGenericConfig(config, "HorizontalBlockingAngle cannot be less than 0, using 90 instead");
                angle = 90f;
            }
            this.damageReductions.add(new DamageReduction(selector, base, factor, angle));
        }

        if (config.isSet("ItemDamage")) {
            MythicConfig sub = config.getNestedConfig("ItemDamage");
            // Each key stays null when absent, unlike reduction entries, which use 0 when a key is
            // missing.
            Float threshold = sub.isSet("Threshold") ? sub.getFloat("Threshold") : null;
            Float baseDamage = sub.isSet("Base") ? sub.getFloat("Base") : null;
            Float factorDamage = sub.isSet("Factor") ? sub.getFloat("Factor") : null;
            if (threshold != null && threshold < 0) {
                MythicLogger.errorGenericConfig(sub, "ItemDamage.Threshold cannot be less than 0, using 0 instead");
                threshold = 0F;
            }
            if (baseDamage != null && baseDamage < 0) {
                MythicLogger.errorGenericConfig(sub, "ItemDamage.Base cannot be less than 0, using 0 instead");
                baseDamage = 0F;
            }
            if (factorDamage != null && factorDamage < 0) {
                // A negative factor becomes 1.5 rather than 0, while negative Threshold and Base
                // become 0.
                MythicLogger.errorGenericConfig(sub, "ItemDamage.Factor cannot be less than 0, using 1.5 instead");
                factorDamage = 1.5F;
            }
            this.itemDamage = new ItemDamage(threshold, baseDamage, factorDamage);
        }

        if (config.isSet("HitBlockSound")) {
            // The constructor stores only the normalized string form, even though the field's
            // Object type leaves room for another representation.
            this.hitBlockSound = MythicConfig.normalizeNamespacedKey(config.getString("HitBlockSound"));
        }
        if (config.isSet("DisabledSound")) {
            this.disabledSound = MythicConfig.normalizeNamespacedKey(config.getString("DisabledSound"));
        }
        if (config.isSet("BypassedBy")) {
            this.bypassedBy = MythicConfig.normalizeNamespacedKey(config.getString("BypassedBy"));
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyBlocksAttacksComponent(dropMetadata, this);
    }

    /**
     * Any Number is narrowed, so Integer 3 gives 3.0f. Null or any other type yields def.
     */
    private float toFloat(Object obj, float def) {
        return obj instanceof Number ? ((Number) obj).floatValue() : def;
    }

    /**
     * Null or an unsupported type selects all damage types. A list has its null elements dropped
     * and every other element stringified, so [1, "fire", null] becomes ["1", "fire"].
     */
    private DamageTypeSelector parseDamageTypeSelector(MythicConfig config, Object typeObj) {
        if (typeObj == null) return DamageTypeSelector.all();
        if (typeObj instanceof String str) {
            return new DamageTypeSelector(str, null, false);
        }
        if (typeObj instanceof List) {
            List<String> list = new ArrayList<>();
            for (Object o : (List<?>) typeObj) if (o != null) list.add(String.valueOf(o));
            return new DamageTypeSelector(null, list, false);
        }
        MythicLogger.errorGenericConfig(config, "DamageReductions.Type must be a String or List<String>");
        return DamageTypeSelector.all();
    }
}
