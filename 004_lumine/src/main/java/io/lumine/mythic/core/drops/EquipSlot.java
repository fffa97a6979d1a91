/*
 * Maps the slot names used in configs onto Bukkit equipment slots and reads or sets the item an
 * entity holds in them. of turns a config string into a constant, and get and equip then go
 * through the private equipment helper, which adapts the entity to Bukkit and yields its equipment
 * only for living entities that have one. NONE has no Bukkit slot, so get returns empty and equip
 * does nothing for it.
 */
package io.lumine.mythic.core.drops;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * The equipment slots of an entity as named in configs; NONE for a name that is not a slot.
 */
public enum EquipSlot {
    HEAD(EquipmentSlot.HEAD),
    CHEST(EquipmentSlot.CHEST),
    LEGS(EquipmentSlot.LEGS),
    FEET(EquipmentSlot.FEET),
    HAND(EquipmentSlot.HAND),
    OFFHAND(EquipmentSlot.OFF_HAND),
    BODY(EquipmentSlot.BODY),
    NONE(null);

    private final EquipmentSlot bukkitSlot;

    EquipSlot(EquipmentSlot bukkitSlot) {
        this.bukkitSlot = bukkitSlot;
    }

    public EquipmentSlot getBukkitSlot() {
        return bukkitSlot;
    }

    /**
     * Reads a slot name and its usual aliases, e.g. "helmet", "mainhand", "off_hand", "boots".
     */
    public static EquipSlot of(String name) {
        if (name == null) {
            return NONE;
        }
        // Trimming and upper-casing with the root locale makes the match case-insensitive and
        // independent of the server's locale, so " Helmet " becomes "HELMET" and gives HEAD; BODY
        // has no numeric alias.
        switch (name.trim().toUpperCase(Locale.ROOT)) {
            case "HEAD", "HELMET", "HAT", "4":
                return HEAD;
            case "CHEST", "CHESTPLATE", "BODYARMOR", "3":
                return CHEST;
            case "LEGS", "LEGGINGS", "PANTS", "2":
                return LEGS;
            case "FEET", "BOOTS", "SHOES", "1":
                return FEET;
            case "HAND", "MAINHAND", "MAIN_HAND", "WEAPON", "0":
                return HAND;
            case "OFFHAND", "OFF_HAND", "SHIELD", "-1":
                return OFFHAND;
            case "BODY", "ARMOR", "SADDLE":
                return BODY;
            default:
                return NONE;
        }
    }

    private static Optional<EntityEquipment> equipment(AbstractEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        final Entity bukkit = BukkitAdapter.adapt(entity);
        // An entity that is not living, or has no equipment, gives an empty Optional, which turns
        // get and equip into no-ops.
        if (bukkit instanceof LivingEntity living && living.getEquipment() != null) {
            return Optional.of(living.getEquipment());
        }
        return Optional.empty();
    }

    /**
     * The item in this slot of the entity; empty for NONE, for an empty slot or for an entity
     * without equipment.
     */
    public Optional<AbstractItemStack> get(AbstractEntity entity) {
        // && binds tighter than ||, so this returns empty for NONE, and for BODY only when the
        // entity is a player.
        if (bukkitSlot == null || this == BODY && entity != null && entity.isPlayer()) {
            return Optional.empty();
        }
        // An AIR item is filtered out, so an empty slot yields an empty Optional rather than an
        // air stack.
        return equipment(entity).map(eq -> eq.getItem(bukkitSlot))
                .filter(item -> item.getType() != Material.AIR)
                .map(BukkitAdapter::adapt);
    }

    public void equip(AbstractEntity entity, AbstractItemStack item) {
        if (bukkitSlot == null) {
            return;
        }
        // A null item passes null to setItem, clearing the slot.
        final ItemStack stack = item == null ? null : BukkitAdapter.adapt(item);
        equipment(entity).ifPresent(eq -> eq.setItem(bukkitSlot, stack));
    }
}
