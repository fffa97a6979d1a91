/*
 * Builds a spawn-state snapshot for a world on this server version. It takes the chunk count and
 * the per-type mob counts from the object that k() returns on the world's chunk provider, and
 * derives a mob cap from the monster spawn limit. WrappedSpawnState exposes those counts through
 * WrappedMobCategory wrappers around the native creature types, and getSpawnRange reads the
 * world's configured spawn range. Both methods cast the adapted Bukkit world to CraftWorld, so the
 * world must come from this server implementation.
 */
package io.lumine.mythic.core.volatilecode.v1_17_R1;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.mobs.MobSpawnCategory;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileSpawningHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.Collection;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumCreatureType;
import net.minecraft.world.level.SpawnerCreature;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {

    static final int MAGIC_NUMBER = (int) Math.pow(17.0, 2.0);
    public Map<String, WrappedMobCategory> categories;

    public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
        this.categories = Maps.newConcurrentMap();
        for (EnumCreatureType cat : EnumCreatureType.values()) {
            categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));
        }
    }

    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        // The chunk count is a() on the result of k(); k() is called again on the next line, and
        // that second result supplies the count map through b().
        int chunkCount = nmsWorld.getChunkProvider().k().a();
        SpawnerCreature.d spawnState = nmsWorld.getChunkProvider().k();
        int limit = 0;

        limit = nmsWorld.getWorld().getMonsterSpawnLimit();
        // Integer division truncates: a limit of 70 over 100 chunks gives 7000 / 289 = 24.
        int mobCap = (limit * chunkCount) / MAGIC_NUMBER;
        return new VolatileSpawningHandlerImpl.WrappedSpawnState(
                world,
                chunkCount,
                mobCap,
                spawnState.b()
        );
    }

    @Override
    public byte getSpawnRange(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange - 1);
    }

    public static class WrappedMobCategory implements MobSpawnCategory {

        private final EnumCreatureType nmsCategory;

        public WrappedMobCategory(EnumCreatureType category) {
            this.nmsCategory = category;
        }

        @Override
        public String getName() {
            // The name comes from the type's a() rather than its enum name, while the handler's
            // categories map is keyed by the upper-cased enum name.
            return nmsCategory.a();
        }

        public EnumCreatureType toNMS() {
            return nmsCategory;
        }

    }

    @AllArgsConstructor
    @Data
    public static class WrappedSpawnState implements MythicSpawnState {

        private final AbstractWorld world;
        private final int spawnableChunkCount;
        private final int maxMobCount;
        private final Map<EnumCreatureType, Integer> mobCount;

        @Override
        public Collection<MobSpawnCategory> getCategories() {
            Collection<MobSpawnCategory> cats = Lists.newArrayList();
            for (EnumCreatureType cat : mobCount.keySet()) {
                cats.add(new WrappedMobCategory(cat));
            }
            return cats;
        }

        @Override
        public Map<MobSpawnCategory, Integer> getCurrentMobCounts() {
            Map<MobSpawnCategory, Integer> map = Maps.newConcurrentMap();
            for (var entry : mobCount.entrySet()) {
                map.put(new WrappedMobCategory(entry.getKey()), entry.getValue());
            }
            return map;
        }

        @Override
        public int getCurrentMobCount(MobSpawnCategory category) {
            // The cast requires a WrappedMobCategory from this class; types missing from the map
            // give 0.
            var nmsCategory = ((WrappedMobCategory) category).toNMS();
            return mobCount.getOrDefault(nmsCategory, 0);
        }

        @Override
        public int getMonsterCount() {
            // Reads the entry for the constant EnumCreatureType.a and returns 0 when the map lacks
            // it.
            return mobCount.getOrDefault(EnumCreatureType.a, 0);
        }

    }

}
