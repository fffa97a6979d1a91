/*
 * Describes the happy ghast with a height of 5. It gives an ageable property built from the config
 * to registerProperty instead of keeping it in its own field, and it does not override
 * applyOptions.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import org.bukkit.entity.EntityType;

public class BukkitHappyGhast extends BukkitEntityType {
    @Override
    public EntityType getBukkitType() {
        return EntityType.HAPPY_GHAST;
    }

    @Override
    public int getHeight() {
        return 5;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        registerProperty(new AgeableProperty(mc));
    }
}
