/*
 * Adapts the Bukkit polar bear. instantiate builds an AgeableProperty from the mob config, and
 * applyOptions applies it to each spawned bear.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PolarBear;

public class BukkitPolarBear extends BukkitEntityType {

    @Getter
    private AgeableProperty ageableProperty;

    @Override
    public EntityType getBukkitType() {
        return EntityType.POLAR_BEAR;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        // The cast checks that the entity is a PolarBear before the age options are applied; the
        // bear is returned, not the value applyProperties returns.
        var polarBear = (PolarBear) entity;
        ageableProperty.applyProperties(entity);

        return polarBear;
    }

}
