/*
 * Default world operations built on the Bukkit API, with sound playback, entity and player lists,
 * difficulty, armor-stand spawning and most packet-entity renderer factories left for each version
 * module to supply. The three nearby-entity overloads all end in the five-argument form, which
 * scans every entity of the world. The key lookups getBiome(String) and getStructure(String)
 * search the lists from getBiomes and getStructures, so a module that overrides a list changes the
 * lookup too. The renderer factories are called by the packet entities' createRenderer methods,
 * and a null result there makes the entity fall back to a renderer that sends nothing.
 */
package io.lumine.mythic.api.volatilecode.handlers;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Entity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Version-specific world operations. The defaults use the Bukkit API; the renderers of
 * packet-only entities need server internals and are null by default.
 */
public interface VolatileWorldHandler {

    /**
     * Does nothing by default; a module can track the world here and release it in
     * unregisterWorldAccess.
     */
    default void registerWorldAccess(World world) {
    }

    default void unregisterWorldAccess(World world) {
    }

    /**
     * Bukkit.getEntity yields null when no loaded entity has the UUID, and that null is passed on
     * instead of being adapted.
     */
    default AbstractEntity getEntity(UUID uuid) {
        final Entity entity = Bukkit.getEntity(uuid);
        return entity == null ? null : BukkitAdapter.adapt(entity);
    }

    void playSoundAtLocation(AbstractLocation location, String sound, float volume, float pitch, double radius);

    /**
     * A world that cannot be adapted counts as not loaded; the check asks about the chunk without
     * loading it.
     */
    default boolean isChunkLoaded(AbstractWorld world, int x, int z) {
        World w = BukkitAdapter.adapt(world);
        return w != null && w.isChunkLoaded(x, z);
    }

    Collection<AbstractEntity> getEntities(AbstractWorld world);

    Collection<AbstractEntity> getLivingEntities(AbstractWorld world);

    Collection<AbstractPlayer> getPlayers(AbstractWorld world);

    /**
     * The loaded check comes first because getChunkAt would otherwise load or generate the chunk
     * just to count it, so unknown worlds and unloaded chunks give 0.
     */
    default int getEntitiesInChunk(AbstractWorld world, int x, int z) {
        World w = BukkitAdapter.adapt(world);
        if (w == null || !w.isChunkLoaded(x, z)) {
            return 0;
        }
        return w.getChunkAt(x, z).getEntities().length;
    }

    /**
     * Every biome of the server, keyed "namespace:name".
     */
    default Collection<AbstractBiome> getBiomes() {
        // Builds a new list from the registry on every call, so each getBiome(String) walks every
        // biome once.
        List<AbstractBiome> biomes = new ArrayList<>();
        for (Biome biome : Registry.BIOME) {
            biomes.add(BukkitAdapter.adapt(biome));
        }
        return biomes;
    }

    /**
     * The biome with the key; a key without a namespace gets "minecraft:".
     */
    default Optional<AbstractBiome> getBiome(String key) {
        if (key == null) {
            return Optional.empty();
        }
        // Lowercases, then adds the default namespace: "Plains" becomes "minecraft:plains", while
        // "custom:Foo" becomes "custom:foo" and keeps its namespace. The match below is exact, so
        // a biome only matches if getKey returns that same lowercase form.
        String search = key.toLowerCase(Locale.ROOT);
        if (!search.contains(":")) {
            search = "minecraft:" + search;
        }
        for (AbstractBiome biome : getBiomes()) {
            if (search.equals(biome.getKey())) {
                return Optional.of(biome);
            }
        }
        return Optional.empty();
    }

    /**
     * Reads the biome of the block at the location.
     */
    default AbstractBiome getBiome(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);
        return BukkitAdapter.adapt(location.getBlock().getBiome());
    }

    /**
     * Structures need server internals; none are known by default.
     */
    default Collection<AbstractStructure> getStructures() {
        return Collections.emptyList();
    }

    /**
     * Returns the first structure, in getStructures order, whose matches accepts the key; with the
     * default empty list the result is always empty.
     */
    default Optional<AbstractStructure> getStructure(String key) {
        for (AbstractStructure structure : getStructures()) {
            if (structure.matches(key)) {
                return Optional.of(structure);
            }
        }
        return Optional.empty();
    }

    default Collection<AbstractStructure> getStructures(AbstractLocation target) {
        return Collections.emptyList();
    }

    float getDifficultyScale(AbstractLocation location);

    /**
     * Passes a null predicate, so every entity in the box is kept.
     */
    default Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius) {
        return getEntitiesNearLocation(location, radius, null);
    }

    default Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius, Predicate<AbstractEntity> predicate) {
        // Null y bounds fall back to the world-height bounds in the five-argument form.
        return getEntitiesNearLocation(location, radius, null, null, predicate);
    }

    /**
     * Entities within the horizontal radius around the location (a box, not a sphere), optionally
     * between yMin and yMax, that pass the predicate (null passes every entity).
     */
    default Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius, Double yMin, Double yMax, Predicate<AbstractEntity> predicate) {
        // A new list comes back on every call, empty for a null location, a location without a
        // world, or non-finite coordinates.
        List<AbstractEntity> entities = new ArrayList<>();
        if (location == null || location.getWorld() == null || !location.isFinite()) {
            return entities;
        }
        Location center = BukkitAdapter.adapt(location);
        World world = center.getWorld();
        if (world == null) {
            return entities;
        }
        // Without bounds the band reaches 64 blocks past each build limit; for a world from -64 to
        // 320 that is -128 to 384.
        double low = yMin != null ? yMin : world.getMinHeight() - 64;
        double high = yMax != null ? yMax : world.getMaxHeight() + 64;
        // Checks every entity of the world, so the cost grows with the world's entity count, not
        // with the radius.
        for (Entity e : world.getEntities()) {
            Location l = e.getLocation();
            // The edges count as inside: with radius 5 around x = 10, an entity at x = 15 is kept
            // and one at x = 15.1 is skipped.
            if (Math.abs(l.getX() - center.getX()) > radius || Math.abs(l.getZ() - center.getZ()) > radius) {
                continue;
            }
            if (l.getY() < low || l.getY() > high) {
                continue;
            }
            // Only entities inside the box and the height band are adapted, and the predicate sees
            // the adapted entity.
            AbstractEntity entity = BukkitAdapter.adapt(e);
            if (predicate == null || predicate.test(entity)) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Traces in the world of start, along the line to end, for exactly the distance between them.
     */
    default RayTraceResult rayTraceBlock(AbstractLocation start, AbstractLocation end, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        Location from = BukkitAdapter.adapt(start);
        Location to = BukkitAdapter.adapt(end);
        Vector direction = to.toVector().subtract(from.toVector());
        double distance = direction.length();
        // Equal points give a zero direction that cannot be normalized, so null is returned as for
        // a ray that hits nothing.
        if (distance == 0) {
            return null;
        }
        return from.getWorld().rayTraceBlocks(from, direction.normalize(), distance, fluidCollisionMode, ignorePassableBlocks);
    }

    default RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, double raySize, Predicate<Entity> entityFilter, Predicate<Material> blockFilter) {
        // The block filter cannot be passed through the Bukkit API, so passable blocks are skipped
        // and other blocks stop the ray.
        return start.getWorld().rayTrace(start, direction, maxDistance, fluidCollisionMode, true, raySize, entityFilter);
    }

    Entity spawnInvisibleArmorStand(Location location);

    PacketArmorStand.PacketArmorStandEntityRenderer createVirtualArmorStandRenderer(PacketArmorStand wrapper);

    PacketFallingBlock.PacketFallingBlockEntityRenderer createVirtualBlockRenderer(PacketFallingBlock wrapper);

    PacketItem.PacketItemEntityRenderer createVirtualItemRenderer(PacketItem wrapper);

    /**
     * Without an override, block displays get no renderer here and fall back to the one that sends
     * nothing.
     */
    default PacketBlockDisplay.PacketBlockDisplayEntityRenderer createVirtualDisplayBlockEntityRenderer(PacketBlockDisplay wrapper) {
        return null;
    }

    PacketItemDisplay.PacketItemDisplayEntityRenderer createVirtualDisplayItemEntityRenderer(PacketItemDisplay wrapper);

    PacketTextDisplay.PacketTextDisplayEntityRenderer createVirtualTextDisplayEntityRenderer(PacketTextDisplay wrapper);
}
