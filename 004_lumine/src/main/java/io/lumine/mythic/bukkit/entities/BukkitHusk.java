/*
 * Configures husks for spawning. instantiate reads the reinforcement chance and conversion flag
 * from the mob config, and applyOptions writes them onto a spawned husk. applyOptions expects
 * instantiate to have run first and expects the entity to be a Husk.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.volatilecode.VolatileAttribute;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Husk;

@Getter
public class BukkitHusk extends BukkitEntityType {

    /**
     * -1 is the default kept when Options.ReinforcementsChance is absent, and it leaves the
     * attribute at its default.
     */
    private double reinforcementChance = -1;
    /**
     * When true, applyOptions stalls the husk's conversion countdown; false leaves it alone.
     */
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
        this.reinforcementChance = mc.getDouble("Options.ReinforcementsChance", -1);
        this.preventConversion = mc.getBoolean("Options.PreventConversion", false);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Husk e = (Husk)entity;

        // Always forced to adult, so a configured husk never spawns as a baby.
        e.setBaby(false);
        // Exact comparison: any other configured value, even another negative one, is written as
        // the attribute's base value.
        if (this.reinforcementChance != -1) {
            e.getAttribute(VolatileAttribute.SPAWN_REINFORCEMENTS).setBaseValue(reinforcementChance);
        }
        if (this.preventConversion) {
            // At 20 ticks per second, Integer.MAX_VALUE ticks is over three years of ticking, so
            // the husk does not convert in practice.
            e.setConversionTime(Integer.MAX_VALUE);
        }
        return e;
    }
}
