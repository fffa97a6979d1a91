/*
 * Describes a husk mob type whose config sets a reinforcement chance and whether conversion is
 * blocked. instantiate stores both values on the instance, and applyOptions applies them to each
 * spawned husk after making it an adult, so the fields must be read before any spawn.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.volatilecode.VolatileAttribute;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Husk;

@Getter
public class BukkitHusk extends BukkitEntityType {

    private double reinforcementChance = -1;
    private boolean preventConversion = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.HUSK;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        reinforcementChance = mc.getDouble("Options.ReinforcementsChance", -1);
        // Falls back to the plugin-wide prevent-conversion default when the mob config leaves the
        // option out.
        preventConversion = mc.getBoolean(
            "Options.PreventConversion",
            MythicBukkit.inst().getConfiguration().getPreventConversionByDefault()
        );
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Husk e = (Husk) entity;

        e.setBaby(false);

        // a negative chance means the option is unset and the vanilla value is kept
        if (reinforcementChance >= 0) {
            e.getAttribute(VolatileAttribute.SPAWN_REINFORCEMENTS).setBaseValue(reinforcementChance);
        }

        if (preventConversion) {
            // Setting the timer to the largest int value pushes any conversion as far off as the
            // timer allows.
            e.setConversionTime(Integer.MAX_VALUE);
        }

        return e;
    }

}
