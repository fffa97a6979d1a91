/*
 * Describes the end crystal entity type. Lombok getters expose its Bukkit type, an empty head
 * string and a head item built from the end crystal material.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * <b>Entity Type Info</b>
 *     - Types: END_CRYSTAL
 *     - Parameters: NONE
 */
public class BukkitEnderCrystal extends BukkitEntityType {
    @Getter private EntityType bukkitType = EntityType.END_CRYSTAL;

    private static final int HEIGHT = 2;

    @Getter private final String headString = "";
    /**
     * Built once for each instance, when the object is constructed, through the item factory.
     */
    @Getter private final ItemStack head = ItemFactory.of(Material.END_CRYSTAL).build();

}
