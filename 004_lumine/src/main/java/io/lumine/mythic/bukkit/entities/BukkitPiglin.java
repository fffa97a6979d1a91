/*
 * Adapts the Bukkit piglin for mob definitions. instantiate reads the hunting and zombification
 * options from the mob config into fields, and applyOptions later copies them onto a spawned
 * piglin and forces it to be an adult. compare then matches only adult piglins.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;

public class BukkitPiglin extends BukkitEntityType {

    /**
     * These initial values hold only until instantiate runs; after that both fields take the
     * config values, which default to true when a key is absent.
     */
    @Getter private boolean ableToHunt = true;
    @Getter private boolean immuneToZombification = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.PIGLIN;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        this.ableToHunt = mc.getBoolean("Options.AbleToHunt", true);
        this.immuneToZombification = mc.getBoolean("Options.ImmuneToZombification", true);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        var piglin = (Piglin) entity;
        piglin.setBaby(false);
        piglin.setIsAbleToHunt(ableToHunt);
        piglin.setImmuneToZombification(immuneToZombification);
        return piglin;
    }

    @Override
    public boolean compare(Entity entity) {
        // A baby piglin does not match, in line with applyOptions always making the piglin an
        // adult.
        return entity instanceof Piglin piglin && !piglin.isBaby();
    }
}
