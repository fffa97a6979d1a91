/*
 * Describes the spider entity type with a height of 1 and no options of its own.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import org.bukkit.entity.EntityType;

public class BukkitSpider extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.SPIDER;
    }

    @Override
    public int getHeight() {
        return 1;
    }

}
