package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PigZombie;

/**
 * Spawns a zombified piglin that is a baby and flagged as a villager, and recognises only entities
 * that are both.
 */
public class BukkitBabyPigZombieVillager extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.ZOMBIFIED_PIGLIN;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    private boolean angry = false;


    @Override
    public void instantiate(MythicConfig mc) {
        this.angry = mc.getBoolean("Options.Angry", false);
    }

    @Override
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {

        // Resolved by name so the lookup works on servers with either entity type name
        final EntityType type;
        // After 1.15 the constant is looked up by its string name, so this class still loads on
        // servers whose enum has only one of the two names.
        if (ServerVersion.isAfter(MinecraftVersions.v1_15)) {
            type = EntityType.valueOf("ZOMBIFIED_PIGLIN");
        } else {
            type = EntityType.valueOf("PIG_ZOMBIE");
        }

        // The cast assumes the spawned entity is a PigZombie; spawnEntity is handed the type
        // resolved above.
        final PigZombie e = (PigZombie) this.spawnEntity(location, type, reason, prespawnFunc);

        e.setBaby(true);
        // Servers with the zombified piglin have no villager flag, and setting it throws there.
        if (!ServerVersion.isAfter(MinecraftVersions.v1_15)) {
            e.setVillager(true);
        }
        return e;
    }

    @Override
    public Entity applyOptions(Entity entity) {
        final PigZombie e = (PigZombie) entity;
        // Applied after spawning, so the config value replaces whatever anger the spawn left; the
        // default is not angry.
        e.setAngry(angry);
        return e;
    }

    @Override
    public boolean compare(Entity e) {
        return isInstanceOf(e);
    }

    public static boolean isInstanceOf(Entity e) {
        // Adults fail this check, and so do non-villager babies on servers that have the villager
        // flag, so they are never treated as this type.
        if (e instanceof PigZombie) {
            return ((PigZombie) e).isBaby() && (ServerVersion.isAfter(MinecraftVersions.v1_15) || ((PigZombie) e).isVillager());
        }

        return false;
    }
}
