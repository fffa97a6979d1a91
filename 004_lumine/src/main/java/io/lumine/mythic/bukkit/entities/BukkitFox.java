package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;
import io.lumine.mythic.bukkit.entities.properties.TameableEntityType;
import io.lumine.mythic.bukkit.entities.properties.TameableProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;

/**
 * <b>Entity Type Info</b>
 *     - Types: FOX
 *     - Parameters: FoxType
 */
public class BukkitFox extends BukkitEntityType implements TameableEntityType {
    @Getter private AgeableProperty ageableProperty;
    @Getter private TameableProperty tameableProperty;

    /* Options */
    @Getter private String foxType;

    @Override
    public EntityType getBukkitType() {
        return EntityType.FOX;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
        // Null means the option is absent, and the fox keeps the type the server gave it.
        this.foxType = mc.getString("Options.FoxType", null);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Fox e = (Fox) entity;
        this.ageableProperty.applyProperties(entity);

        if (this.foxType != null) {
            // The name is upper-cased first; Fox.Type.valueOf throws IllegalArgumentException on an
            // unknown name, and the string is checked only at apply time, not when the config loads.
            e.setFoxType(Fox.Type.valueOf(this.foxType.toUpperCase()));
        }

        return e;
    }
}
