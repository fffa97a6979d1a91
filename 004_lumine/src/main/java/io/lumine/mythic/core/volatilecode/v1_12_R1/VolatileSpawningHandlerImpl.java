/*
 * Builds a spawn-state snapshot for a world on this server version. getSpawnState reads the loaded
 * chunks, living entities and monster spawn limit, derives a mob cap from them and wraps the
 * results in WrappedSpawnState. WrappedSpawnState then exposes the counts through
 * WrappedMobCategory wrappers around the native creature types. getSpawnRange reads the world's
 * configured mob spawn range on its own. Both methods adapt the given world to a Bukkit world and
 * cast it to CraftWorld, so the world must be backed by this server implementation.
 */
package io.lumine.mythic.core.volatilecode.v1_12_R1;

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

import net.minecraft.server.v1_12_R1.EnumCreatureType;
import net.minecraft.server.v1_12_R1.WorldServer;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;

public class VolatileSpawningHandlerImpl implements VolatileSpawningHandler {

    /**
     * Equals 289, computed as 17 squared; getSpawnState divides the chunk-scaled limit by it.
     */
    static final int MAGIC_NUMBER = (int) Math.pow(17.0, 2.0);
    public Map<String, WrappedMobCategory> categories;

    public VolatileSpawningHandlerImpl(VolatileCodeHandler handler) {
        // Fills one entry per native creature type, keyed by its upper-cased enum name.
        this.categories = Maps.newConcurrentMap();
        for (EnumCreatureType cat : EnumCreatureType.values()) {
            categories.put(cat.name().toUpperCase(), new WrappedMobCategory(cat));
        }
    }

    @Override
    public MythicSpawnState getSpawnState(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        // All living entities are counted, not only monsters, and the total is stored under
        // MONSTER alone, so the snapshot holds a single category.
        int chunkCount = bukkitWorld.getLoadedChunks().length;
        int entityCount = bukkitWorld.getLivingEntities().size();
        final int limit = nmsWorld.getWorld().getMonsterSpawnLimit();
        // Integer division truncates: with a limit of 70 and 100 loaded chunks the cap is 7000 /
        // 289 = 24, and at 289 chunks it equals the limit.
        int mobCap = (limit * chunkCount) / MAGIC_NUMBER;
        Map<EnumCreatureType, Integer> map = Maps.newConcurrentMap();
        map.put(EnumCreatureType.MONSTER, entityCount);
        return new VolatileSpawningHandlerImpl.WrappedSpawnState(
                world,
                chunkCount,
                mobCap,
                map
        );
    }

    @Override
    public byte getSpawnRange(AbstractWorld world) {
        World bukkitWorld = BukkitAdapter.adapt(world);
        WorldServer nmsWorld = ((CraftWorld) bukkitWorld).getHandle();
        // Subtracts one from the configured range, so 8 gives 7; the byte cast keeps only the low
        // eight bits.
        return (byte) (nmsWorld.spigotConfig.mobSpawnRange - 1);
    }

    public static class WrappedMobCategory implements MobSpawnCategory {

        private final EnumCreatureType nmsCategory;

        public WrappedMobCategory(EnumCreatureType category) {
            this.nmsCategory = category;
        }

        @Override
        public String getName() {
            return nmsCategory.name();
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
            // The category must be a WrappedMobCategory from this class, otherwise the cast
            // throws; types absent from the map give 0.
            var nmsCategory = ((WrappedMobCategory) category).toNMS();
            return mobCount.getOrDefault(nmsCategory, 0);
        }

        @Override
        public int getMonsterCount() {
            return mobCount.getOrDefault(EnumCreatureType.MONSTER, 0);
        }

    }

}
