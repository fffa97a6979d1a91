// Stand-in for the server API (org.bukkit.World): a world with its blocks, chunks and entities.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataHolder;

public interface World extends Keyed, PersistentDataHolder {

    String getName();

    UUID getUID();

    Environment getEnvironment();

    long getSeed();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    int getHighestBlockYAt(int x, int z);

    int getHighestBlockYAt(Location location);

    Block getHighestBlockAt(int x, int z);

    Block getHighestBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    Chunk getChunkAt(Block block);

    boolean isChunkLoaded(Chunk chunk);

    boolean isChunkLoaded(int x, int z);

    Chunk[] getLoadedChunks();

    void loadChunk(int x, int z);

    boolean unloadChunk(int x, int z);

    List<Entity> getEntities();

    List<LivingEntity> getLivingEntities();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    List<Player> getPlayers();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Entity getEntity(UUID uuid);

    Entity spawnEntity(Location loc, EntityType type);

    org.bukkit.entity.LightningStrike strikeLightningEffect(Location loc);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);

    Location getSpawnLocation();

    boolean setSpawnLocation(Location location);

    boolean setSpawnLocation(int x, int y, int z);

    long getTime();

    void setTime(long time);

    long getFullTime();

    void setFullTime(long time);

    boolean isDayTime();

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    boolean isThundering();

    void setThundering(boolean thundering);

    boolean getPVP();

    void setPVP(boolean pvp);

    int getMinHeight();

    int getMaxHeight();

    int getViewDistance();

    int getSimulationDistance();

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, double x, double y, double z, int count);

    <T> void spawnParticle(Particle particle, Location location, int count, T data);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

    void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, T data);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force);

    <T> T getGameRuleValue(GameRule<T> rule);

    <T> T getGameRuleDefault(GameRule<T> rule);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);

    void playEffect(Location location, Effect effect, int data);

    <T> void playEffect(Location location, Effect effect, T data);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);

    void playSound(Entity entity, Sound sound, float volume, float pitch);

    org.bukkit.util.RayTraceResult rayTraceBlocks(Location start, org.bukkit.util.Vector direction, double maxDistance);

    org.bukkit.util.RayTraceResult rayTraceBlocks(Location start, org.bukkit.util.Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode);

    org.bukkit.util.RayTraceResult rayTraceBlocks(Location start, org.bukkit.util.Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks);

    org.bukkit.util.RayTraceResult rayTraceEntities(Location start, org.bukkit.util.Vector direction, double maxDistance);

    org.bukkit.util.RayTraceResult rayTraceEntities(Location start, org.bukkit.util.Vector direction, double maxDistance, double raySize);

    org.bukkit.util.RayTraceResult rayTraceEntities(Location start, org.bukkit.util.Vector direction, double maxDistance, java.util.function.Predicate<? super Entity> filter);

    org.bukkit.util.RayTraceResult rayTraceEntities(Location start, org.bukkit.util.Vector direction, double maxDistance, double raySize, java.util.function.Predicate<? super Entity> filter);

    org.bukkit.util.RayTraceResult rayTrace(Location start, org.bukkit.util.Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks, double raySize, java.util.function.Predicate<? super Entity> filter);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, java.util.function.Predicate<? super Entity> filter);

    Collection<Entity> getNearbyEntities(org.bukkit.util.BoundingBox boundingBox);

    Collection<Entity> getNearbyEntities(org.bukkit.util.BoundingBox boundingBox, java.util.function.Predicate<? super Entity> filter);

    org.bukkit.entity.FallingBlock spawnFallingBlock(Location location, org.bukkit.block.data.BlockData data);

    org.bukkit.block.Biome getBiome(int x, int y, int z);

    void setBiome(int x, int y, int z, org.bukkit.block.Biome biome);

    ChunkSnapshot getEmptyChunkSnapshot(int x, int z, boolean includeBiome, boolean includeBiomeTemp);

    Entity spawnEntity(Location location, EntityType type, org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason reason, java.util.function.Consumer<? super Entity> function);

    Entity spawnEntity(Location location, EntityType type, boolean randomizeData);

    <T extends Entity> T spawn(Location location, Class<T> clazz, java.util.function.Consumer<? super T> function);

    <T extends Entity> T spawn(Location location, Class<T> clazz, org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason reason, java.util.function.Consumer<? super T> function);

    <T extends Entity> T spawn(Location location, Class<T> clazz, boolean randomizeData, java.util.function.Consumer<? super T> function);

    Item dropItem(Location location, ItemStack item, java.util.function.Consumer<? super Item> function);

    Item dropItemNaturally(Location location, ItemStack item, java.util.function.Consumer<? super Item> function);

    Chunk getChunkAt(int x, int z, boolean generate);

    int getSpawnLimit(org.bukkit.entity.SpawnCategory spawnCategory);

    default int getMonsterSpawnLimit() {
        return getSpawnLimit(org.bukkit.entity.SpawnCategory.MONSTER);
    }

    void setSpawnLimit(org.bukkit.entity.SpawnCategory spawnCategory, int limit);

    long getTicksPerSpawns(org.bukkit.entity.SpawnCategory spawnCategory);

    void setTicksPerSpawns(org.bukkit.entity.SpawnCategory spawnCategory, int ticksPerCategorySpawn);

    boolean createExplosion(Location location, float power);

    boolean createExplosion(Location location, float power, boolean setFire);

    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks);

    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source);

    enum Environment {
        NORMAL(0),
        NETHER(-1),
        THE_END(1),
        CUSTOM(-999);

        private final int id;

        Environment(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static Environment getEnvironment(int id) {
            for (Environment env : values()) {
                if (env.id == id) {
                    return env;
                }
            }
            return null;
        }
    }
}
