/*
 * Defines the sulfur cube mob type: instantiate registers the ageable property and reads an
 * optional archetype from config, and applyOptions later applies both through the compatibility
 * handler. instantiate must run first, or the archetype stays null and is skipped.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitSulfurCube extends BukkitEntityType {

    private String archetype;

    @Override
    public EntityType getBukkitType() {
        // The constant is looked up by name, so valueOf throws IllegalArgumentException on a
        // server whose EntityType has no SULFUR_CUBE.
        return EntityType.valueOf("SULFUR_CUBE");
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.registerProperty(new AgeableProperty(mc));
        // A null default means no archetype is set, and applyOptions then skips that call.
        this.archetype = mc.getString("Options.Archetype", null);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final VolatileCompatibilityHandler compatibility = getPlugin().getVolatileCodeHandler().getCompatibilityHandler();

        // Only non-adult entities are set to cube size 1; adults keep the size they already have.
        if (!((Ageable) entity).isAdult())
            compatibility.setCubeMobSize(entity, 1);

        if (this.archetype != null)
            compatibility.setSulfurCubeArchetype(entity, this.archetype);

        return entity;
    }
}
