/*
 * Adapts the Bukkit pillager and hands all raider options to a RaiderProperty. instantiate builds
 * that property from the mob config, and applyOptions applies it to each spawned entity.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.RaiderProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitPillager extends BukkitEntityType {

    @Getter
    private RaiderProperty raiderProperty;

    @Override
    public EntityType getBukkitType() {
        return EntityType.PILLAGER;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.raiderProperty = new RaiderProperty(mc);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        // Requires instantiate to have run first, since raiderProperty is set only there; the
        // entity returned is whatever applyProperties gives back.
        return raiderProperty.applyProperties(entity);
    }

}
