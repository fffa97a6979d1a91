/*
 * Configures bees from the mob config. instantiate registers an ageable property for age handling,
 * then reads the anger, nectar, stung and stinger-loss options into fields. applyOptions writes
 * the first three onto the bee. Spawning and matching come from the base type.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.entities.properties.AgeableProperty;

import lombok.Getter;

import org.bukkit.entity.Bee;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitBee extends BukkitEntityType {

    private int anger = 0;
    private boolean hasNectar = false;
    private boolean hasStung = false;
    /**
     * Only stored and exposed through the getter. applyOptions does not write it to the bee, so
     * any use of it happens through the getter.
     */
    @Getter private boolean preventStingerLoss = false;

    @Override
    public EntityType getBukkitType() {
        return EntityType.BEE;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void instantiate(MythicConfig mc) {
        // Age options are handled by the registered property and not by this class's applyOptions.
        this.registerProperty(new AgeableProperty(mc));

        this.anger = mc.getInteger("Options.Anger", 0);
        this.hasNectar = mc.getBoolean("Options.HasNectar", false);
        this.hasStung = mc.getBoolean("Options.HasStung", false);
        this.preventStingerLoss = mc.getBoolean("Options.PreventStingerLoss", false);
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final Bee bee = (Bee) entity;
        // The configured integer is passed through as is, and the default of 0 means no anger.
        bee.setAnger(anger);
        bee.setHasNectar(hasNectar);
        bee.setHasStung(hasStung);
        return bee;
    }
}
