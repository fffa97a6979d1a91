package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.MythicEntityType;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.entities.properties.EntityPropertySet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The base of every vanilla entity type a mob can be made of. A subclass names its Bukkit type and
 * height, reads its options in instantiate, and sets them on the entity in applyOptions; spawn
 * spawns the Bukkit type and applies the options.
 */
public abstract class BukkitEntityType {

    private final List<EntityPropertySet> properties = new ArrayList<>();

    /**
     * A new instance of the named type (MythicEntityType name, e.g. "ZOMBIE" or "BABY_ZOMBIE"),
     * with no options read; null when no type has that name.
     */
    public static BukkitEntityType getMythicEntity(String type) {
        if (type == null) {
            return null;
        }
        MythicEntityType mythicType = MythicEntityType.get(type);
        if (mythicType == null) {
            return null;
        }
        return mythicType.newInstance();
    }

    /**
     * A new instance of the type named by the config's Type option, with its options read from
     * the config.
     */
    public static BukkitEntityType getMythicEntity(MythicConfig config) {
        // Type wins; MobType is read only as Type's default. When neither is set, the lookup gets
        // null and this returns null without reading options.
        BukkitEntityType entityType = getMythicEntity(config.getString("Type", config.getString("MobType")));
        if (entityType != null) {
            entityType.instantiate(config);
        }
        return entityType;
    }

    public MythicBukkit getPlugin() {
        return MythicBukkit.inst();
    }

    /**
     * Registers a group of options (read in instantiate) that is set on every entity this type
     * spawns.
     */
    protected <P extends EntityPropertySet> P registerProperty(P property) {
        // Properties are applied in the order they were registered, so a later set can overwrite
        // what an earlier one set.
        this.properties.add(property);
        return property;
    }

    protected Entity applyProperties(Entity entity) {
        for (EntityPropertySet property : properties) {
            property.applyProperties(entity);
        }
        return entity;
    }

    /**
     * The Bukkit type spawned. By default it is named after the class: BukkitCaveSpider spawns
     * CAVE_SPIDER. Null when no type has that name.
     */
    public EntityType getBukkitType() {
        String name = getClass().getSimpleName();
        if (name.startsWith("Bukkit")) {
            // Drops the 6-character "Bukkit" prefix. Class names without it are used whole.
            name = name.substring(6);
        }
        // An underscore goes before each capital that follows a lowercase letter or digit:
        // "CaveSpider" becomes "Cave_Spider", then "CAVE_SPIDER". Locale.ROOT keeps the
        // upper-casing the same whatever the server's default locale is.
        String constant = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(java.util.Locale.ROOT);
        try {
            return EntityType.valueOf(constant);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * The height in blocks that a spawn point needs free; 2 unless the type says otherwise.
     */
    public int getHeight() {
        return 2;
    }

    /**
     * Reads the type's options from the mob config; the base type has none.
     */
    public void instantiate(MythicConfig mc) {
    }

    /**
     * Sets the type's options on a spawned entity; the base type sets the registered properties.
     */
    public Entity applyOptions(Entity entity) {
        return applyProperties(entity);
    }

    public Entity spawn(Location location, SpawnReason reason) {
        return spawn(location, reason, null);
    }

    /**
     * Spawns the Bukkit type; prespawnFunc runs on the entity before it is added to the world.
     */
    public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        return spawnEntity(location, getBukkitType(), reason, prespawnFunc);
    }

    protected Entity spawnEntity(Location location, EntityType type, SpawnReason reason, Consumer<Entity> prespawnFunc) {
        CreatureSpawnEvent.SpawnReason bukkitReason = toBukkitReason(reason);
        // Properties are set before the caller's prespawnFunc, so the caller sees them and can
        // override them. Both run before the entity joins the world.
        Consumer<Entity> before = e -> {
            applyProperties(e);
            if (prespawnFunc != null) {
                prespawnFunc.accept(e);
            }
        };
        // The location must carry a world; getWorld() is dereferenced directly.
        return location.getWorld().spawnEntity(location, type, bukkitReason, before);
    }

    private static CreatureSpawnEvent.SpawnReason toBukkitReason(SpawnReason reason) {
        if (reason != null) {
            try {
                // Matched by the reason's text against Bukkit's constant names. A null reason, or
                // one with no Bukkit counterpart, falls back to CUSTOM.
                return CreatureSpawnEvent.SpawnReason.valueOf(String.valueOf(reason));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return CreatureSpawnEvent.SpawnReason.CUSTOM;
    }

    /**
     * Whether the entity is of this type; subtypes that share a Bukkit type (babies, villagers)
     * override this.
     */
    public boolean compare(Entity e) {
        // A null entity is never of this type.
        return e != null && e.getType() == getBukkitType();
    }

    /**
     * The head item shown for this type in menus; null when the type has none.
     */
    public ItemStack getHead() {
        return null;
    }

    public String getHeadString() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
