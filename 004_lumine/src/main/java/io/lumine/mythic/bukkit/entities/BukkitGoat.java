/*
 * Configures goats with ageable settings and an optional screaming flag. Both are read from the
 * mob config in instantiate and applied to each spawned goat in applyOptions.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Goat;

/**
 * <b>Entity Type Info</b>
 *     - Types: GOAT
 *     - Parameters: Screaming
 */
public class BukkitGoat extends BukkitEntityType {

    @Getter private AgeableProperty ageableProperty;

    /* Options */
    @Getter private boolean screaming;

    @Override
    public EntityType getBukkitType() {
        return EntityType.GOAT;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
        // Defaults to false when Options.Screaming is absent.
        this.screaming = mc.getBoolean("Options.Screaming", false);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Goat e = (Goat) entity;
        this.ageableProperty.applyProperties(entity);

        // Only true is pushed to the entity; false leaves the goat's screaming state as it
        // spawned.
        if (this.screaming) {
            e.setScreaming(true);
        }

        return e;
    }
}
