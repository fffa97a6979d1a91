/*
 * Maps the cave spider to its Bukkit entity type with a height of 1 and no configurable options.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitCaveSpider extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.CAVE_SPIDER;
    }

    @Override
    public int getHeight() {
        return 1;
    }
}
