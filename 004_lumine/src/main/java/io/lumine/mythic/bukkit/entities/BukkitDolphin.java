/*
 * Maps the dolphin to its Bukkit entity type; Lombok generates getBukkitType from the bukkitType
 * field.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import lombok.Getter;

import org.bukkit.entity.EntityType;

public class BukkitDolphin extends BukkitEntityType {

    @Getter private EntityType bukkitType = EntityType.DOLPHIN;
    private static final int HEIGHT = 1;
}
