/*
 * Adapts one Bukkit world to the engine's AbstractWorld, keeping its id and name so the live World
 * can be found again after an unload. Every query goes through getBukkitWorld, which refreshes the
 * held reference. The list, chunk and height queries give empty results or fixed heights when no
 * world is loaded, while the spawn, time, weather and explosion calls need a loaded one. Entity
 * searches around a location and chunk entity counts are handed to the plugin's world handler.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;

/**
 * Adapts a Bukkit world. The world is looked up again by its id when the held one was unloaded,
 * so an adapter stays usable across a world reload.
 */
public class BukkitWorld implements AbstractWorld {

    /**
     * Null when the adapter was built from a name whose world was not loaded at the time. Being
     * final, it then stays null and lookups go by name.
     */
    private final UUID uniqueId;
    private final String name;
    /**
     * Not final, because getBukkitWorld replaces it when the held world is no longer loaded.
     */
    private World world;

    public BukkitWorld(World world) {
        this.world = world;
        this.uniqueId = world.getUID();
        this.name = world.getName();
    }

    public BukkitWorld(String name) {
        this.world = Bukkit.getWorld(name);
        this.name = name;
        this.uniqueId = this.world == null ? null : this.world.getUID();
    }

    /**
     * The Bukkit world; null when it is not loaded.
     */
    public World getBukkitWorld() {
        // The held world counts as stale when the server no longer knows its id, as after an
        // unload. The id is tried first and the name second, so a world reloaded under the same
        // id, or recreated under the same name, is picked up again. When neither is loaded, world
        // becomes null and the next call searches again.
        if (world == null || Bukkit.getWorld(world.getUID()) == null) {
            World found = uniqueId != null ? Bukkit.getWorld(uniqueId) : null;
            world = found != null ? found : Bukkit.getWorld(name);
        }
        return world;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isLoaded() {
        return getBukkitWorld() != null;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        World w = getBukkitWorld();
        return w != null && w.isChunkLoaded(x, z);
    }

    @Override
    public int getEntitiesInChunk(int x, int z) {
        // Delegated to the world handler from the plugin instance, passing this adapter and the
        // chunk coordinates.
        return MythicBukkit.inst().getVolatileCodeHandler().getWorldHandler().getEntitiesInChunk(this, x, z);
    }

    @Override
    public List<AbstractPlayer> getPlayers() {
        // Each player is adapted into a new list; an unloaded world gives an empty list, not null.
        List<AbstractPlayer> players = new ArrayList<>();
        World w = getBukkitWorld();
        if (w != null) {
            for (Player player : w.getPlayers()) {
                players.add(BukkitAdapter.adapt(player));
            }
        }
        return players;
    }

    @Override
    public Collection<AbstractEntity> getEntities() {
        List<AbstractEntity> entities = new ArrayList<>();
        World w = getBukkitWorld();
        if (w != null) {
            for (Entity entity : w.getEntities()) {
                entities.add(BukkitAdapter.adapt(entity));
            }
        }
        return entities;
    }

    @Override
    public Collection<AbstractEntity> getLivingEntities() {
        List<AbstractEntity> entities = new ArrayList<>();
        World w = getBukkitWorld();
        if (w != null) {
            for (LivingEntity entity : w.getLivingEntities()) {
                entities.add(BukkitAdapter.adapt(entity));
            }
        }
        return entities;
    }

    @Override
    public Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius) {
        return MythicBukkit.inst().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(location, radius);
    }

    @Override
    public Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius, Predicate<AbstractEntity> predicate) {
        return MythicBukkit.inst().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(location, radius, predicate);
    }

    @Override
    public int getMinHeight() {
        World w = getBukkitWorld();
        return w == null ? 0 : w.getMinHeight();
    }

    @Override
    public int getMaxHeight() {
        World w = getBukkitWorld();
        // When no world is loaded, 0 and 256 are returned as the build limits.
        return w == null ? 256 : w.getMaxHeight();
    }

    @Override
    public AbstractLocation getSpawnLocation() {
        // Like the time, weather and explosion methods below, this calls the world directly, so
        // the world must be loaded.
        return BukkitAdapter.adapt(getBukkitWorld().getSpawnLocation());
    }

    @Override
    public long getTime() {
        return getBukkitWorld().getTime();
    }

    @Override
    public long getFullTime() {
        return getBukkitWorld().getFullTime();
    }

    @Override
    public boolean hasStorm() {
        return getBukkitWorld().hasStorm();
    }

    @Override
    public boolean isThundering() {
        return getBukkitWorld().isThundering();
    }

    /**
     * The spawn limit of a category by name, e.g. "MONSTER"; -1 for an unknown category.
     */
    @Override
    public int getSpawnLimit(String category) {
        try {
            // The name is upper-cased in the root locale, so "monster" and "MONSTER" both work. A
            // name that is not a SpawnCategory makes valueOf throw, and -1 is returned.
            return getBukkitWorld().getSpawnLimit(SpawnCategory.valueOf(category.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException ex) {
            return -1;
        }
    }

    @Override
    public int getMonsterSpawnLimit() {
        return getSpawnLimit("MONSTER");
    }

    @Override
    public Collection<AbstractPlayer> getPlayersInRadius(AbstractLocation location, double radiusSquared) {
        List<AbstractPlayer> players = new ArrayList<>();
        World w = getBukkitWorld();
        if (w == null) {
            return players;
        }
        Location center = BukkitAdapter.adapt(location);
        for (Player player : w.getPlayers()) {
            // The radius is compared squared, which avoids a square root. For 10 blocks, pass 100;
            // a player exactly 10 blocks away is included.
            if (player.getLocation().distanceSquared(center) <= radiusSquared) {
                players.add(BukkitAdapter.adapt(player));
            }
        }
        return players;
    }

    private Block block(AbstractLocation location) {
        // Used by the three light methods; the block comes from the adapted location.
        return BukkitAdapter.adapt(location).getBlock();
    }

    @Override
    public byte getLightLevel(AbstractLocation location) {
        return block(location).getLightLevel();
    }

    @Override
    public byte getLightLevelFromBlocks(AbstractLocation location) {
        return block(location).getLightFromBlocks();
    }

    @Override
    public byte getLightLevelFromSky(AbstractLocation location) {
        return block(location).getLightFromSky();
    }

    @Override
    public AbstractLocation getHighestBlock(AbstractLocation location) {
        // Uses the block column at the location's x and z. The result is one block above the
        // highest block, the first space on top of it.
        Block highest = getBukkitWorld().getHighestBlockAt(location.getBlockX(), location.getBlockZ());
        return BukkitAdapter.adapt(highest.getLocation().add(0, 1, 0));
    }

    @Override
    public Optional<AbstractLocation> getSurfaceLocation(AbstractLocation location, int tolerance) {
        World w = getBukkitWorld();
        if (w == null) {
            return Optional.empty();
        }
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        // Searches outward from y: offset 0 checks y alone, then each offset checks y minus offset
        // before y plus offset, so the lower of two equally near surfaces wins. For example, with
        // y 64, tolerance 3 and a solid top block at 61, heights 64, 63 and 65 fail. Then 62 has
        // air over solid 61, so y 62 is returned. A negative tolerance checks nothing.
        for (int offset = 0; offset <= tolerance; offset++) {
            for (int dy : offset == 0 ? new int[]{0} : new int[]{-offset, offset}) {
                int ty = y + dy;
                // Heights at or below the minimum are skipped, as their block below would lie
                // outside the world; heights at or above the maximum are skipped too.
                if (ty <= w.getMinHeight() || ty >= w.getMaxHeight()) {
                    continue;
                }
                Block at = w.getBlockAt(x, ty, z);
                Block below = w.getBlockAt(x, ty - 1, z);
                // A surface is a passable block standing on a non-passable one. The result keeps
                // the original x, z, yaw and pitch and only snaps y to that block.
                if (at.isPassable() && !below.isPassable()) {
                    return Optional.of(new AbstractLocation(this, location.getX(), ty, location.getZ(), location.getYaw(), location.getPitch()));
                }
            }
        }
        return Optional.empty();
    }

    @Override
    public void createExplosion(AbstractLocation location, float power) {
        getBukkitWorld().createExplosion(BukkitAdapter.adapt(location), power);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BukkitWorld)) {
            return false;
        }
        BukkitWorld other = (BukkitWorld) o;
        // Ids decide when both sides have one; otherwise names are compared exactly, case
        // included.
        if (uniqueId != null && other.uniqueId != null) {
            return uniqueId.equals(other.uniqueId);
        }
        return Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Uses only the name, since the id can be null; names equal under equals always give equal
        // hashes.
        return name == null ? 0 : name.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
