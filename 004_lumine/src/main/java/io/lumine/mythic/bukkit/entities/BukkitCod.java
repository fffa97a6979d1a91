/*
 * Maps the cod to its Bukkit type with a height of 1 and no config options. It supplies a cod
 * bucket as the head item, built once per instance through ItemFactory.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class BukkitCod extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.COD;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Getter private final String headString = "";
    @Getter private final ItemStack head = ItemFactory.of(Material.COD_BUCKET).build();
}
