/*
 * Spawns and configures baby piglins. instantiate reads the hunting and zombification options from
 * the mob config into fields. spawn creates a piglin and marks it a baby, and applyOptions later
 * writes the stored options onto the entity. compare and the static isInstanceOf accept only
 * piglins that are babies, so adult piglins never match this type.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Piglin;

public class BukkitBabyPiglin extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.PIGLIN;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    private boolean ableToHunt = true;
    /**
     * instantiate overwrites this initial false, and a missing key there yields true.
     */
    private boolean immuneToZombification = false;

    @Override
    public void instantiate(MythicConfig mc) {
        this.ableToHunt = mc.getBoolean("Options.AbleToHunt", true);
        this.immuneToZombification = mc.getBoolean("Options.ImmuneToZombification", true);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        // The cast relies on spawnEntity returning a Piglin when asked for the PIGLIN type.
        final Piglin e = (Piglin) spawnEntity(location, EntityType.PIGLIN, reason, prespawnFunc);
        e.setBaby(true);
        return e;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final Piglin piglin = (Piglin) entity;
        // The baby flag is set again here, so the option pass alone leaves the entity a baby even
        // if spawn did not create it.
        piglin.setBaby(true);
        piglin.setIsAbleToHunt(ableToHunt);
        piglin.setImmuneToZombification(immuneToZombification);
        return piglin;
    }

    @Override
    public boolean compare(Entity e) {
        return e instanceof Piglin && ((Piglin) e).isBaby();
    }

    public static boolean isInstanceOf(Entity e) {
        if (e instanceof Piglin) {
            return ((Piglin) e).isBaby();
        }

        return false;
    }
}
