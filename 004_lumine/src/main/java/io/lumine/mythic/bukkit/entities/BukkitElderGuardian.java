/*
 * Maps the elder guardian to its Bukkit entity type through a Lombok getter and declares a height
 * constant of 1.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import lombok.Getter;

import org.bukkit.entity.EntityType;

/**
 * <b>Entity Type Info</b>
 *     - Types: ELDER_GUARDIAN
 *     - Parameters: NONE
 */
public class BukkitElderGuardian extends BukkitEntityType {
    @Getter private EntityType bukkitType = EntityType.ELDER_GUARDIAN;

    private static final int HEIGHT = 1;

    public BukkitElderGuardian() {
    }
}
