/*
 * Configures hoglins with ageable settings and two flags: whether it can be hunted and whether it
 * is immune to zombification. instantiate reads them from the mob config, and applyOptions writes
 * both flags onto every spawned hoglin.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hoglin;

/**
 * <b>Entity Type Info</b>
 *     - Types: HOGLIN
 *     - Parameters: AbleToHunted, Huntable, ImmuneToZombification
 */
public class BukkitHoglin extends BukkitEntityType {
    @Getter private AgeableProperty ageableProperty;

    /* Options */
    @Getter private boolean ableToBeHunted = true;
    @Getter private boolean immuneToZombification = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.HOGLIN;
    }

    @Override
    public int getHeight() {
        return 2;
    }


    @Override
    public void instantiate(MythicConfig mc) {
        this.ageableProperty = new AgeableProperty(mc);
        this.ableToBeHunted = mc.getBoolean("Options.AbleToHunted", true);
        // Huntable is read with the AbleToHunted result as its default, so Huntable wins when both
        // are set. For example, AbleToHunted false on its own gives false, while adding Huntable
        // true gives true.
        this.ableToBeHunted = mc.getBoolean("Options.Huntable", this.ableToBeHunted);
        this.immuneToZombification = mc.getBoolean("Options.ImmuneToZombification", false);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Hoglin hoglin = (Hoglin) entity;
        this.ageableProperty.applyProperties(hoglin);
        // Both flags are always written, so the defaults (huntable true, immune false) replace the
        // spawned hoglin's own values.
        hoglin.setImmuneToZombification(this.immuneToZombification);
        hoglin.setIsAbleToBeHunted(this.ableToBeHunted);
        return hoglin;
    }
}
