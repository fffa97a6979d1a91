/*
 * Describes how an item is worn and, when applied, passes the component to the item stack adapter
 * without the drop metadata. The config constructor reads the model, camera overlay and equip
 * sound, three optional flags and a list of entity types. Both constructors set the slot, taken
 * either from the Slot key or from a guess based on the item's material name. The one-argument
 * constructor sets nothing else.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlot;

@Data
public class AbstractItemEquippableComponent implements AbstractItemComponent {
    private NamespacedKey model;
    private EquipmentSlot slot;
    private String equipSound;
    private NamespacedKey cameraOverlay;
    private List<String> entityTypes;
    /**
     * These three flags stay null unless their keys are set, so an unset key differs from an
     * explicit false.
     */
    private Boolean dispensable;
    private Boolean swappable;
    private Boolean damageOnHurt;

    public AbstractItemEquippableComponent(MythicItem item) {
        this.slot = getDefaultSlot(item.getMaterial());
    }

    public AbstractItemEquippableComponent(MythicItem item, MythicConfig config) {
        String model = config.getString("Model");
        if (model != null) {
            // A value without a colon gets the minecraft namespace, so "diamond" becomes
            // "minecraft:diamond" before it is parsed into a key.
            if (!model.contains(":")) {
                model = "minecraft:" + model;
            }
            this.model = NamespacedKey.fromString(model);
        }
        String slot = config.getString("Slot");
        if (slot != null) {
            // The name is upper-cased first, so "head" matches HEAD; valueOf still throws
            // IllegalArgumentException for a name that matches no enum constant.
            this.slot = EquipmentSlot.valueOf(slot.toUpperCase(Locale.ROOT));
        } else {
            // With no Slot key, the slot comes from the material name, just as in the one-argument
            // constructor.
            this.slot = getDefaultSlot(item.getMaterial());
        }
        String cameraOverlay = config.getString("CameraOverlay");
        if (cameraOverlay != null) {
            // Uses the same namespace rule as Model, so "pumpkinblur" becomes
            // "minecraft:pumpkinblur".
            if (!cameraOverlay.contains(":")) {
                cameraOverlay = "minecraft:" + cameraOverlay;
            }
            this.cameraOverlay = NamespacedKey.fromString(cameraOverlay);
        }
        if (config.isSet("Dispensable")) {
            this.dispensable = config.getBoolean("Dispensable");
        }
        if (config.isSet("Swappable")) {
            this.swappable = config.getBoolean("Swappable");
        }
        if (config.isSet("DamageOnHurt")) {
            this.damageOnHurt = config.getBoolean("DamageOnHurt");
        }
        // Stored as the raw string; unlike Model and CameraOverlay, no namespace is added.
        String equipSoundConfig = config.getString("EquipSound");
        if (equipSoundConfig != null) {
            this.equipSound = equipSoundConfig;
        }
        // An empty list is passed as the fallback for a missing EntityTypes key.
        this.entityTypes = config.getStringList("EntityTypes", new ArrayList<>());
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyEquippableComponent(this);
    }

    /**
     * Tests substrings of the material's enum name in order, so DIAMOND_HELMET gives HEAD and
     * IRON_BOOTS gives FEET. SHIELD needs an exact match and gives OFF_HAND, and anything else,
     * such as DIAMOND_SWORD, gives HAND.
     */
    private EquipmentSlot getDefaultSlot(Material material) {
        String mat = material.toString();
        if (mat.contains("_HELMET")) {
            return EquipmentSlot.HEAD;
        }
        if (mat.contains("_CHESTPLATE")) {
            return EquipmentSlot.CHEST;
        }
        if (mat.contains("_LEGGINGS")) {
            return EquipmentSlot.LEGS;
        }
        if (mat.contains("_BOOTS")) {
            return EquipmentSlot.FEET;
        }
        if (mat.equals("SHIELD")) {
            return EquipmentSlot.OFF_HAND;
        }
        return EquipmentSlot.HAND;
    }
}
