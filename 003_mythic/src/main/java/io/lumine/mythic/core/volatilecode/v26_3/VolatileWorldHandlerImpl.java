/*
 * Implements world-level operations on top of server internals reached through CraftBukkit: biome
 * and structure lookup, entity queries, chunk checks, ray tracing, armor stand spawning and
 * creation of packet-only entity renderers. The constructor copies the biome and structure
 * registries into paired maps, one keyed by the internal object and one by namespaced id, and
 * later lookups read only those maps. Entity queries go through a static getter found by
 * reflection when the class loads. When no such getter exists, queries made off the primary thread
 * are re-run on it through the sync scheduler, and the caller blocks until they finish. Ray
 * tracing checks coordinates and ray length before it hands work to the level's clip routine or to
 * Bukkit's own tracing.
 */
package io.lumine.mythic.core.volatilecode.v26_3;

import ca.spottedleaf.moonrise.patches.chunk_system.level.entity.ChunkEntitySlices;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractStructure;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.api.volatilecode.virtual.PacketArmorStand;
import io.lumine.mythic.api.volatilecode.virtual.PacketBlockDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketFallingBlock;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.api.volatilecode.virtual.PacketItemDisplay;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.lib.lang3.Validate;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v26_3.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v26_3.virtual.VirtualDisplayBlock;
import io.lumine.mythic.core.volatilecode.v26_3.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v26_3.virtual.VirtualFallingBlock;
import io.lumine.mythic.core.volatilecode.v26_3.virtual.VirtualItem;
import io.lumine.mythic.core.volatilecode.v26_3.virtual.VirtualTextDisplay;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.CraftChunk;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.entity.Entity;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class VolatileWorldHandlerImpl implements VolatileWorldHandler {
    /**
     * Set by the static block to the first public method of ServerLevel whose return type is a
     * strict subtype of LevelEntityGetter. If no such method exists it stays null, which makes
     * getEntityGetter fall back to level.getEntities() and lets needsTickThread force a hop to the
     * primary thread.
     */
    private static Method entityGetter;

    static {
        for (var method : ServerLevel.class.getMethods()) {
            // Methods returning exactly LevelEntityGetter are skipped, so only a method with a
            // more specific return type is chosen.
            if (LevelEntityGetter.class.isAssignableFrom(method.getReturnType())) {
                if (method.getReturnType() != LevelEntityGetter.class) {
                    entityGetter = method;
                    break;
                }
            }
        }
    }

    /**
     * A shared zero-length result for getLoadedChunkEntities, so an empty chunk does not allocate
     * a new array.
     */
    private static final Entity[] NO_ENTITIES = new Entity[0];

    /**
     * Filled only in the constructor and read-only afterwards. The internal biome is the key, so
     * the biome found at a position maps straight to its wrapper.
     */
    private final Map<Biome, AbstractBiome> biomeMap = Maps.newConcurrentMap();
    /**
     * Keyed by the full namespaced id in lower case, the form that getBiome(String) builds before
     * it looks a key up.
     */
    private final Map<String, AbstractBiome> biomeLookup = Maps.newConcurrentMap();

    /**
     * Structure counterparts of the biome maps: filled the same way and read by getStructures and
     * getStructure.
     */
    private final Map<Structure, AbstractStructure> structureMap = Maps.newConcurrentMap();
    private final Map<String, AbstractStructure> structureLookup = Maps.newConcurrentMap();

    /**
     * Reads both registries from the running server's registry access and wraps every entry with
     * its numeric id, namespaced key and registry holder. If the biome registry is missing, the
     * early return also leaves both structure maps empty, so every lookup then finds nothing.
     */
    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = ((CraftServer) Bukkit.getServer());
        Optional<Registry<Biome>> maybeBiomeRegistry = craftServer.getHandle().getServer().registryAccess().lookup(Registries.BIOME);
        if (maybeBiomeRegistry.isEmpty()) {
            MythicLogger.error("BiomeRegistry not found");
            return;
        }
        Registry<Biome> biomeRegistry = maybeBiomeRegistry.get();
        biomeRegistry.entrySet().forEach((entry) -> {
            String key = entry.getKey().identifier().toString();
            int id = biomeRegistry.getId(entry.getValue());
            Biome biome = entry.getValue();
            VolatileBiomeImpl volatileBiome = new VolatileBiomeImpl(this, id, key, biomeRegistry.getOrThrow(entry.getKey()));
            this.biomeMap.put(biome, volatileBiome);
            this.biomeLookup.put(key, volatileBiome);
        });

        Optional<Registry<Structure>> maybeStructureRegistry = craftServer.getHandle().getServer().registryAccess().lookup(Registries.STRUCTURE);
        if (maybeStructureRegistry.isEmpty()) {
            MythicLogger.error("StructureRegistry not found");
            return;
        }
        Registry<Structure> structureRegistry = maybeStructureRegistry.get();
        structureRegistry.entrySet().forEach((entry) -> {
            String key = entry.getKey().identifier().toString();
            int id = structureRegistry.getId(entry.getValue());
            Structure structure = entry.getValue();
            VolatileStructureImpl volatileStructure = new VolatileStructureImpl(this, id, key, structureRegistry.getOrThrow(entry.getKey()), structure);
            this.structureMap.put(structure, volatileStructure);
            this.structureLookup.put(key, volatileStructure);
        });
    }

    @Override
    public void playSoundAtLocation(AbstractLocation location, String sound, float volume, float pitch, double radius) {
        //TODO: Radius

        Location l = BukkitAdapter.adapt(location);
        // The sound is played through the Bukkit world at the adapted location, with the sound
        // passed by its string key.
        l.getWorld().playSound(l, sound, volume, pitch);
    }

    @Override
    public boolean isChunkLoaded(AbstractWorld world, int x, int z) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        // x and z are chunk coordinates. The check only asks for a chunk that is already loaded
        // and never loads or generates one.
        return null != nmsWorld.getChunkIfLoaded(x, z);
    }

    /**
     * True only when the reflective getter was not found and the caller is not on the primary
     * thread. With a getter present, entity queries run on any thread.
     */
    private static boolean needsTickThread() {
        return entityGetter == null && !Bukkit.isPrimaryThread();
    }

    public static boolean hasAsyncEntityGetter() {
        return entityGetter != null;
    }

    /**
     * Returns null when the reflective call throws. getEntitiesNearLocation checks for that null
     * and returns an empty list.
     */
    public static LevelEntityGetter<net.minecraft.world.entity.Entity> getEntityGetter(ServerLevel level) {
        if (entityGetter == null) {
            return level.getEntities();
        }
        try {
            return (LevelEntityGetter<net.minecraft.world.entity.Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public Collection<AbstractEntity> getEntities(AbstractWorld world) {
        if (needsTickThread()) {
            // Runs the same method again as a task on the primary thread and blocks on join. On
            // that thread needsTickThread is false, so the task does the work directly and does
            // not schedule again.
            return Schedulers.sync().supply(() -> getEntities(world)).join();
        }

        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractEntity> ret = Lists.newArrayList();
        var entityGetter = getEntityGetter(nmsWorld);
        // Each internal entity is turned into its Bukkit entity and then into the plugin's
        // abstract wrapper.
        for (var entity : entityGetter.getAll()) {
            ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
        }
        return ret;
    }

    @Override
    public Collection<AbstractEntity> getLivingEntities(AbstractWorld world) {
        if (needsTickThread()) {
            return Schedulers.sync().supply(() -> getLivingEntities(world)).join();
        }
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractEntity> ret = Lists.newArrayList();
        var entityGetter = getEntityGetter(nmsWorld);
        for (var entity : entityGetter.getAll()) {
            // The test is on the internal LivingEntity class, so players and armor stands pass
            // along with mobs.
            if (entity instanceof LivingEntity)
                ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
        }
        return ret;
    }

    @Override
    public Collection<AbstractPlayer> getPlayers(AbstractWorld world) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractPlayer> ret = Lists.newArrayList();
        // Reads the level's player list directly, with no thread check, unlike the other entity
        // queries.
        for (ServerPlayer entity : nmsWorld.players()) {
            ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
        }
        return ret;
    }

    @Override
    public int getEntitiesInChunk(AbstractWorld world, int x, int z) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        // Chunk coordinates again. An unloaded chunk gives 0 instead of being loaded just to count
        // its entities.
        LevelChunk chunk = nmsWorld.getChunkIfLoaded(x, z);
        if (chunk == null) return 0;

        // A CraftChunk is built around the loaded chunk so its entity array can be counted.
        CraftChunk craftChunk = new CraftChunk(chunk);
        return craftChunk.getEntities().length;
    }

    public Entity[] getLoadedChunkEntities(AbstractWorld world, int x, int z) {
        ServerLevel nmsWorld = ((CraftWorld) BukkitAdapter.adapt(world)).getHandle();
        // Asks the chunk system's entity lookup for the per-chunk slices. The cheap null and empty
        // checks run first, and the chunk-loaded check runs only when entities are present.
        ChunkEntitySlices slices = nmsWorld.moonrise$getEntityLookup().getChunk(x, z);
        if (slices != null && !slices.isEmpty() && nmsWorld.getChunkSource().isChunkLoaded(x, z)) {
            return nmsWorld.getChunkEntities(x, z);
        } else {
            return NO_ENTITIES;
        }
    }


    @Override
    public Collection<AbstractBiome> getBiomes() {
        // A read-only view of the map's values, so callers cannot change the map. The order of the
        // biomes is whatever the concurrent map gives.
        return Collections.unmodifiableCollection(this.biomeMap.values());
    }

    @Override
    public Optional<AbstractBiome> getBiome(String key) {
        // A bare name gets the vanilla namespace, and the whole key is then lower-cased. For
        // example "Plains" becomes "minecraft:plains" and "custom:Foo" becomes "custom:foo". An
        // unknown key gives an empty Optional.
        if (!key.contains(":")) {
            key = "minecraft:" + key;
        }
        key = key.toLowerCase();

        return Optional.ofNullable(this.biomeLookup.getOrDefault(key, null));
    }

    @Override
    public AbstractBiome getBiome(final AbstractLocation target) {
        final Location location = BukkitAdapter.adapt(target);
        // Uses the block coordinates of the target, so fractional positions inside one block all
        // resolve to the same biome.
        final BlockPos blockPosition = new BlockPos(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        final ServerLevel server = bukkitWorld.getHandle();
        final Biome biome = server.getBiomeManager().getBiome(blockPosition).value();

        // Null when the biome at the position was not part of the registry copy taken in the
        // constructor.
        return this.biomeMap.getOrDefault(biome, null);
    }


    @Override
    public Collection<AbstractStructure> getStructures() {
        return Collections.unmodifiableCollection(this.structureMap.values());
    }

    @Override
    public Optional<AbstractStructure> getStructure(String key) {
        // Same normalisation as getBiome(String): the vanilla namespace is added to a bare name
        // and the key is then lower-cased.
        if (!key.contains(":")) {
            key = "minecraft:" + key;
        }
        key = key.toLowerCase();

        return Optional.ofNullable(this.structureLookup.getOrDefault(key, null));
    }


    @Override
    public Collection<AbstractStructure> getStructures(final AbstractLocation target) {
        final Location location = BukkitAdapter.adapt(target);
        final BlockPos blockPosition = new BlockPos(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        final ServerLevel server = bukkitWorld.getHandle();
        // The structure manager gives the structures referenced around the position. The loop
        // below narrows them to those with a piece that actually contains the block.
        final Set<Structure> structures = server.structureManager().getAllStructuresAt(blockPosition).keySet();

        final List<AbstractStructure> ret = Lists.newArrayList();
        for (Structure struct : structures) {
            StructureStart start = server.structureManager().getStructureAt(blockPosition, struct);

            // A position inside a structure's overall area but between its pieces is not counted.
            // The break after the first matching piece adds each structure only once.
            for (StructurePiece piece : start.getPieces()) {
                BoundingBox bb = piece.getBoundingBox();
                if (bb.isInside(blockPosition)) {
                    ret.add(this.structureMap.get(struct));
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public float getDifficultyScale(AbstractLocation location) {
        final BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // Asks the level for the local difficulty at the block and returns its effective value,
        // the one that combines world difficulty with local factors.
        final DifficultyInstance scaler = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle().getCurrentDifficultyAt(pos);

        return scaler.getEffectiveDifficulty();
    }

    @Override
    public Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius, Predicate<AbstractEntity> predicate) {
        // Passing null for both vertical bounds makes the search cover the world's full height.
        return getEntitiesNearLocation(location, radius, null, null, predicate);
    }

    @Override
    public Collection<AbstractEntity> getEntitiesNearLocation(
            AbstractLocation location,
            double radius,
            Double yMin,
            Double yMax,
            Predicate<AbstractEntity> predicate
    ) {
        if (needsTickThread()) {
            // Hops to the primary thread and blocks, exactly as getEntities does.
            return Schedulers.sync().supply(() -> getEntitiesNearLocation(location, radius, yMin, yMax, predicate)).join();
        }
        final List<AbstractEntity> entities = new ObjectArrayList<>();
        final CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(location.getWorld());
        final ServerLevel nmsWorld = bukkitWorld.getHandle();

        final double rawX = location.getX();
        final double rawZ = location.getZ();

        // Only X and Z are checked here, because Y is replaced by clamped world bounds below. An
        // infinite or NaN coordinate would produce an unusable box, so the method logs a warning
        // and returns an empty list.
        if (Double.isInfinite(rawX) || Double.isInfinite(rawZ) ||
                Double.isNaN(rawX) || Double.isNaN(rawZ)) {
            Log.warn("getEntitiesNearLocation: invalid location (∞/NaN) → X={0}, Z={1}", rawX, rawZ);
            return Collections.emptyList();
        }

        final double boundedYMin, boundedYMax;
        // The caller's bounds are used only when both are present, finite and ordered. Otherwise
        // the full world height is searched. For a world spanning -64 to 320, yMin -100 and yMax
        // 50 clamp to -64 and 50, while yMin 10 with yMax 5 falls back to -64 to 320.
        if (yMin != null
                && yMax != null
                && Double.isFinite(yMin)
                && Double.isFinite(yMax)
                && yMin <= yMax
        ) {
            boundedYMin = Math.max(bukkitWorld.getMinHeight(), Math.min(yMin, bukkitWorld.getMaxHeight()));
            boundedYMax = Math.max(bukkitWorld.getMinHeight(), Math.min(yMax, bukkitWorld.getMaxHeight()));
        } else {
            boundedYMin = bukkitWorld.getMinHeight();
            boundedYMax = bukkitWorld.getMaxHeight();
        }

        // The box is a square of side 2·radius in X and Z, not a circle. With x = 10 and radius 5
        // it spans 5 to 15, so entities in the corners are included.
        final AABB aabb = new AABB(
                rawX - radius, boundedYMin, rawZ - radius,
                rawX + radius, boundedYMax, rawZ + radius
        );
        LevelEntityGetter<net.minecraft.world.entity.Entity> entityGetter = getEntityGetter(nmsWorld);
        if (entityGetter == null)
            return Collections.emptyList();

        // Each entity in the box is wrapped before the predicate sees it. A null predicate accepts
        // every entity.
        entityGetter.get(aabb, nmsEntity -> {
            final AbstractEntity entity = BukkitAdapter.adapt(nmsEntity.getBukkitEntity());
            if (predicate != null && !predicate.test(entity)) return;
            entities.add(entity);
        });
        return entities;
    }

    @Override
    public RayTraceResult rayTraceBlock(
            AbstractLocation start,
            AbstractLocation end,
            FluidCollisionMode fluidCollisionMode,
            boolean ignorePassableBlocks
    ) {
        final World world = BukkitAdapter.adapt(start).getWorld();
        // Start and end must share a world, because the trace runs inside a single level.
        if (world == null || !start.getWorld().equals(end.getWorld())) {
            return null;
        }

        // NaN / Infinity protection
        if (!Double.isFinite(start.getX()) ||
                !Double.isFinite(start.getY()) ||
                !Double.isFinite(start.getZ()) ||
                !Double.isFinite(end.getX()) ||
                !Double.isFinite(end.getY()) ||
                !Double.isFinite(end.getZ())) {

            Log.warn(
                    "rayTraceBlock: invalid coordinates (∞/NaN) → " +
                            "start=({0},{1},{2}) end=({3},{4},{5})",
                    start.getX(), start.getY(), start.getZ(),
                    end.getX(), end.getY(), end.getZ()
            );
            return null;
        }

        // Overly long rays are rejected so they cannot stall the server
        final double dx = end.getX() - start.getX();
        final double dy = end.getY() - start.getY();
        final double dz = end.getZ() - start.getZ();
        final double dsq = dx * dx + dy * dy + dz * dz;

        // This is the square of the longest allowed ray, 100,000 blocks. Comparing squared lengths
        // avoids a square root except when a warning is logged.
        final double maxTraceSq = 1.0e10;

        if (dsq > maxTraceSq) {
            Log.warn(
                    "rayTraceBlock: ray too long to trace safely ({0} blocks) → " +
                            "start=({1},{2},{3}) end=({4},{5},{6})",
                    Math.sqrt(dsq),
                    start.getX(), start.getY(), start.getZ(),
                    end.getX(), end.getY(), end.getZ()
            );
            return null;
        }

        final ServerLevel level = ((CraftWorld) world).getHandle();
        final Vec3 startPos = new Vec3(start.getX(), start.getY(), start.getZ());
        final Vec3 endPos = new Vec3(end.getX(), end.getY(), end.getZ());
        final ClipContext.Fluid nmsFluidCollisionMode;
        // Maps Bukkit's fluid modes onto the clip context's. A null mode is passed through as
        // null.
        nmsFluidCollisionMode = fluidCollisionMode == null ? null : switch (fluidCollisionMode) {
            case ALWAYS -> ClipContext.Fluid.ANY;
            case SOURCE_ONLY -> ClipContext.Fluid.SOURCE_ONLY;
            case NEVER -> ClipContext.Fluid.NONE;
        };
        final HitResult nmsHitResult = level.clip(new ClipContext(
                startPos,
                endPos,
                ignorePassableBlocks ? ClipContext.Block.COLLIDER : ClipContext.Block.OUTLINE,
                nmsFluidCollisionMode,
                (net.minecraft.world.entity.Entity) null
        ));
        // A miss gives null, not an empty result.
        if (nmsHitResult == null || nmsHitResult.getType() == HitResult.Type.MISS)
            return null;

        final Vec3 nmsHitPos = nmsHitResult.getLocation();
        final Vector hitPosition = new Vector(nmsHitPos.x, nmsHitPos.y, nmsHitPos.z);
        BlockFace hitBlockFace = null;
        // An entity hit is returned with the entity and no block or face.
        if (nmsHitResult.getType() == HitResult.Type.ENTITY) {
            final Entity hitEntity = ((EntityHitResult) nmsHitResult).getEntity().getBukkitEntity();
            return new RayTraceResult(hitPosition, hitEntity, null);
        }

        Block hitBlock = null;
        BlockPos nmsBlockPos = null;
        if (nmsHitResult.getType() == HitResult.Type.BLOCK) {
            final BlockHitResult blockHitResult = (BlockHitResult) nmsHitResult;
            // The hit direction is converted to a Bukkit BlockFace, and the hit position is kept
            // so the Bukkit block can be looked up below.
            hitBlockFace = CraftBlock.notchToBlockFace(blockHitResult.getDirection());
            nmsBlockPos = blockHitResult.getBlockPos();
        }
        if (nmsBlockPos != null && world != null)
            hitBlock = world.getBlockAt(nmsBlockPos.getX(), nmsBlockPos.getY(), nmsBlockPos.getZ());

        return new RayTraceResult(hitPosition, hitBlock, hitBlockFace);
    }

    /**
     * Traces only against entities. The search box starts as a single point, is stretched along
     * the direction scaled to maxDistance and is then grown by raySize on every side. Each
     * candidate that passes the filter has its own box grown by raySize and is ray-traced. The hit
     * closest to the start, by squared distance, wins. Null means nothing was hit or maxDistance
     * was negative.
     */
    public RayTraceResult rayTraceEntities(
            Location start,
            Vector direction, double maxDistance,
            double raySize,
            Predicate<Entity> filter
    ) {
        Validate.notNull(start, "Start location is null!");
        start.checkFinite();

        Validate.notNull(direction, "Direction is null!");
        direction.checkFinite();

        Validate.isTrue(direction.lengthSquared() > 0, "Direction's magnitude is 0!");

        if (maxDistance < 0.0)
            return null;

        Vector startPos = start.toVector();
        Vector dir = direction.clone().normalize().multiply(maxDistance);

        org.bukkit.util.BoundingBox aabb = org.bukkit.util.BoundingBox.of(startPos, startPos).expandDirectional(dir).expand(raySize);

        Collection<Entity> entities = start.getWorld().getNearbyEntities(aabb, filter);

        Entity nearestHitEntity = null;
        RayTraceResult nearestHitResult = null;
        double nearestDistanceSq = Double.MAX_VALUE;

        for (Entity entity : entities) {
            org.bukkit.util.BoundingBox boundingBox = entity.getBoundingBox().expand(raySize);
            RayTraceResult hitResult = boundingBox.rayTrace(startPos, direction, maxDistance);

            if (hitResult != null) {
                double distanceSq = startPos.distanceSquared(hitResult.getHitPosition());

                if (distanceSq < nearestDistanceSq) {
                    nearestHitEntity = entity;
                    nearestHitResult = hitResult;
                    nearestDistanceSq = distanceSq;
                }
            }
        }

        // A new result is built so that it carries the entity as well as the hit position and face
        // from the bounding-box trace.
        return (nearestHitEntity == null) ? null : new RayTraceResult(nearestHitResult.getHitPosition(), nearestHitEntity, nearestHitResult.getHitBlockFace());
    }

    /**
     * Traces entities first and then blocks. A block hit found before the entity's distance takes
     * priority, and an entity hit is returned only when no block is found. With neither hit, the
     * result holds just the ray's end point. A blockFilter that returns true for a material makes
     * the ray pass through blocks of that material.
     */
    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, double raySize, Predicate<Entity> entityFilter, Predicate<Material> blockFilter) {
        // Rays with a near-zero direction or length are rejected before any world access.
        if (direction.lengthSquared() < 0.00001 || maxDistance <= 0.00001) {
            return null;
        }
        RayTraceResult blockRayTrace = null;
        // This calls the Bukkit world's own entity trace, not rayTraceEntities above.
        RayTraceResult entityRayTrace = start.getWorld().rayTraceEntities(start, direction, maxDistance, raySize, entityFilter);

        double distance;
        if (entityRayTrace == null || entityRayTrace.getHitEntity() == null) {
            distance = maxDistance;
        } else {
            // The block search is limited to the distance from the start to the hit entity's
            // location, so only blocks in front of that entity can take priority. A zero distance
            // falls back to the full maxDistance.
            distance = start.distance(entityRayTrace.getHitEntity().getLocation());
            if (distance == 0) distance = maxDistance;
        }

        // The iterator takes a whole number of blocks, so the distance is rounded up. A distance
        // of 3.2, for example, walks up to 4 blocks.
        BlockIterator bIterator = new BlockIterator(start.getWorld(), start.toVector(), direction, 0.0, (int) Math.ceil(distance));
        Block block;

        while (bIterator.hasNext()) {
            block = bIterator.next();
            if (block.isEmpty() || blockFilter.test(block.getType()))
                continue;

            // Each remaining block is traced against its own shape, and the first block that
            // returns a hit ends the walk.
            RayTraceResult res = block.rayTrace(start, direction, distance, fluidCollisionMode);
            if (res != null) {
                blockRayTrace = res;
                break;
            }
        }
        if (entityRayTrace != null && entityRayTrace.getHitEntity() != null) {
            if (blockRayTrace != null) {
                return blockRayTrace;
            } else {
                return entityRayTrace;
            }
        } else {
            if (blockRayTrace != null) {
                return blockRayTrace;
            } else if (entityRayTrace != null) {
                // An entity trace that returned a result without an entity still gives its hit
                // position, with no entity or block attached.
                return new RayTraceResult(entityRayTrace.getHitPosition());
            }
            // The fallback end point is start plus the normalised direction times maxDistance.
            // Start (0,64,0), direction (2,0,0) and maxDistance 10 give (10,64,0).
            return new RayTraceResult(start.toVector().add(direction.clone().normalize().multiply(maxDistance)));
        }
    }

    @Override
    public Entity spawnInvisibleArmorStand(Location location) {
        ServerLevel w = ((CraftWorld) location.getWorld()).getHandle();
        ArmorStand nmsEntity = new ArmorStand(w, location.getX(), location.getY(), location.getZ());
        // Snaps the new stand to the location's position and also sets yaw and pitch, which the
        // constructor alone does not take.
        nmsEntity.absSnapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        // Made invisible before it is added to the level, so it is already invisible when it
        // spawns.
        nmsEntity.setInvisible(true);
        w.addFreshEntity(nmsEntity);
        return nmsEntity.getBukkitEntity();
    }

    /**
     * Each factory wraps the given packet-entity description in the matching renderer from this
     * package's virtual subpackage. The renderers are created here and not registered or cached.
     */
    @Override
    public PacketArmorStand.PacketArmorStandEntityRenderer createVirtualArmorStandRenderer(PacketArmorStand wrapper) {
        return new VirtualArmorStand(wrapper);
    }

    @Override
    public PacketFallingBlock.PacketFallingBlockEntityRenderer createVirtualBlockRenderer(PacketFallingBlock wrapper) {
        return new VirtualFallingBlock(wrapper);
    }

    @Override
    public PacketItem.PacketItemEntityRenderer createVirtualItemRenderer(PacketItem wrapper) {
        return new VirtualItem(wrapper);
    }

    @Override
    public PacketBlockDisplay.PacketBlockDisplayEntityRenderer createVirtualDisplayBlockEntityRenderer(PacketBlockDisplay wrapper) {
        return new VirtualDisplayBlock(wrapper);
    }

    @Override
    public PacketItemDisplay.PacketItemDisplayEntityRenderer createVirtualDisplayItemEntityRenderer(PacketItemDisplay wrapper) {
        return new VirtualDisplayItem(wrapper);
    }

    @Override
    public PacketTextDisplay.PacketTextDisplayEntityRenderer createVirtualTextDisplayEntityRenderer(PacketTextDisplay wrapper) {
        return new VirtualTextDisplay(wrapper);
    }
}
