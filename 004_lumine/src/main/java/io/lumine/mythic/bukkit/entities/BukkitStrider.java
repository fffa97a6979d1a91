/*
 * Adapts the Bukkit strider. instead of keeping the age options in a field, instantiate builds an
 * AgeableProperty from the mob config and passes it to registerProperty.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import org.bukkit.entity.EntityType;

public class BukkitStrider extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.STRIDER;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        registerProperty(new AgeableProperty(mc));
    }
}
