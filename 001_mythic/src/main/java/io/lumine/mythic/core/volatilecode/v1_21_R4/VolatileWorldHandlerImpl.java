/*
 * Implements the world-level services of the volatile-code layer against the v1_21_R4 server
 * internals: entity, player and chunk queries, biome and structure lookup, difficulty, ray
 * tracing, armor stand spawning and creation of packet-entity renderers. The constructor copies
 * the server's biome and structure registries into paired concurrent maps, one keyed by the server
 * object and one by its namespaced key string, and later biome and structure queries resolve their
 * results through these maps. Entity queries go through a LevelEntityGetter that is either found
 * once by reflection in the static initializer or taken from the world directly. Abstract adapters
 * are converted to Bukkit objects, then to server handles through CraftWorld, and results are
 * converted back through BukkitAdapter.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4;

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
import io.lumine.mythic.bukkit.utils.lib.lang3.Validate;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_21_R4.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v1_21_R4.virtual.VirtualDisplayBlock;
import io.lumine.mythic.core.volatilecode.v1_21_R4.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v1_21_R4.virtual.VirtualFallingBlock;
import io.lumine.mythic.core.volatilecode.v1_21_R4.virtual.VirtualItem;
import io.lumine.mythic.core.volatilecode.v1_21_R4.virtual.VirtualTextDisplay;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.core.IRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.DifficultyDamageScaler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.RayTrace;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureBoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.MovingObjectPosition;
import net.minecraft.world.phys.MovingObjectPositionBlock;
import net.minecraft.world.phys.MovingObjectPositionEntity;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R4.CraftServer;
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.block.CraftBlock;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class VolatileWorldHandlerImpl implements VolatileWorldHandler {
    /**
     * Set at most once, by the static initializer. It stays null when no matching method exists,
     * in which case getEntityGetter falls back to level.H() and hasAsyncEntityGetter reports
     * false.
     */
    private static Method entityGetter;

    static {
        // Keeps the first public WorldServer method whose return type is a strict subtype of
        // LevelEntityGetter. A method declared to return exactly LevelEntityGetter never matches.
        // getMethods has no defined order, so when several methods qualify, whichever comes first
        // wins.
        for (Method method : net.minecraft.server.level.WorldServer.class.getMethods()) {
            if (LevelEntityGetter.class.isAssignableFrom(method.getReturnType()) && method.getReturnType() != LevelEntityGetter.class) {
                entityGetter = method;
                break;
            }
        }
    }

    /**
     * Keyed by the registry's BiomeBase instance so that getBiome(location) can map a world biome
     * back to its wrapper. biomeLookup holds the same wrappers keyed by namespaced key string for
     * name lookups.
     */
    private final Map<net.minecraft.world.level.biome.BiomeBase, AbstractBiome> biomeMap = Maps.newConcurrentMap();
    private final Map<String, AbstractBiome> biomeLookup = Maps.newConcurrentMap();
    /**
     * Same pairing as the biome maps: the object key serves position queries and the string key
     * serves name lookups.
     */
    private final Map<Structure, AbstractStructure> structureMap = Maps.newConcurrentMap();
    private final Map<String, AbstractStructure> structureLookup = Maps.newConcurrentMap();

    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
        net.minecraft.server.MinecraftServer nmsServer = ((CraftServer) Bukkit.getServer()).getHandle().b();
        // Gets the biome registry as an Optional. If it is absent, the constructor logs and
        // returns before the structure registry is read, so all four maps stay empty.
        Optional<IRegistry<net.minecraft.world.level.biome.BiomeBase>> maybeBiomeRegistry = nmsServer.ba().a(Registries.aG);
        if (maybeBiomeRegistry.isEmpty()) {
            MythicLogger.error("BiomeRegistry not found");
            return;
        }
        IRegistry<BiomeBase> biomeRegistry = maybeBiomeRegistry.get();
        // For each entry, the key string, the id from biomeRegistry.a and the result of
        // biomeRegistry.b for that key go into one VolatileBiomeImpl. That wrapper is stored in
        // both maps, so either lookup returns the same instance.
        biomeRegistry.k().forEach(entry -> {
            String key = entry.getKey().a().toString();
            int id = biomeRegistry.a(entry.getValue());
            BiomeBase biome = entry.getValue();
            VolatileBiomeImpl volatileBiome = new VolatileBiomeImpl(this, id, key, biomeRegistry.b(entry.getKey()));

            biomeMap.put(biome, volatileBiome);
            biomeLookup.put(key, volatileBiome);
        });

        // Only reached after the biome maps are filled. A missing structure registry leaves the
        // structure maps empty while the biome maps stay usable.
        Optional<IRegistry<Structure>> maybeStructureRegistry = nmsServer.ba().a(Registries.be);
        if (maybeStructureRegistry.isEmpty()) {
            MythicLogger.error("StructureRegistry not found");
            return;
        }
        IRegistry<Structure> structureRegistry = maybeStructureRegistry.get();
        // Builds one VolatileStructureImpl per entry, also passing the Structure itself, and
        // stores it under both the object and its key string.
        structureRegistry.k().forEach(entry -> {
            String key = entry.getKey().a().toString();
            int id = structureRegistry.a(entry.getValue());
            Structure structure = entry.getValue();
            VolatileStructureImpl volatileStructure = new VolatileStructureImpl(this, id, key, structureRegistry.b(entry.getKey()), structure);

            structureMap.put(structure, volatileStructure);
            structureLookup.put(key, volatileStructure);
        });
    }

    @Override
    public void playSoundAtLocation(AbstractLocation location, String sound, float volume, float pitch, double radius) {
        // Converts to a Bukkit location and plays the sound by its string key through that
        // location's world.
        Location l = BukkitAdapter.adapt(location);
        l.getWorld().playSound(l, sound, volume, pitch);
    }

    @Override
    public boolean isChunkLoaded(AbstractWorld world, int x, int z) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        WorldServer nmsWorld = bukkitWorld.getHandle();
        // getChunkIfLoaded gives null for a chunk that is not loaded, so this reports the loaded
        // state without loading the chunk.
        return null != nmsWorld.getChunkIfLoaded(x, z);
    }

    /**
     * Returns the reflected method's result when the scan found one, otherwise level.H(). Any
     * exception thrown by the reflective call is swallowed and null is returned.
     */
    public static LevelEntityGetter<Entity> getEntityGetter(WorldServer level) {
        //noinspection unchecked
        if (entityGetter == null) {
            return level.H();
        }
        try {
            return (LevelEntityGetter<Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * True only when the static scan found a matching method, so that getEntityGetter uses
     * reflection instead of level.H().
     */
    public static boolean hasAsyncEntityGetter() { return entityGetter != null; }

    @Override
    public Collection<AbstractEntity> getEntities(AbstractWorld world) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        WorldServer nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractEntity> ret = Lists.newArrayList();
        // Converts each entity the getter's a() yields to its Bukkit wrapper and then to the
        // abstract adapter. The returned list is newly built on each call.
        for (Entity entity : getEntityGetter(nmsWorld).a()) {
            ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
        }
        return ret;
    }

    @Override
    public Collection<AbstractEntity> getLivingEntities(AbstractWorld world) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        WorldServer nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractEntity> ret = Lists.newArrayList();
        for (Entity entity : getEntityGetter(nmsWorld).a()) {
            // Same walk as getEntities, keeping only EntityLiving instances.
            if (entity instanceof EntityLiving) {
                ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
            }
        }
        return ret;
    }

    @Override
    public Collection<AbstractPlayer> getPlayers(AbstractWorld world) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        WorldServer nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractPlayer> ret = Lists.newArrayList();
        // Each EntityPlayer from nmsWorld.z() is adapted through its Bukkit player.
        for (EntityPlayer entity : nmsWorld.z()) {
            ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
        }
        return ret;
    }

    @Override
    public int getEntitiesInChunk(AbstractWorld world, int x, int z) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        WorldServer nmsWorld = bukkitWorld.getHandle();

        // Only count entities in chunks that are already loaded
        Chunk chunk = nmsWorld.getChunkIfLoaded(x, z);
        if (chunk == null) {
            return 0;
        }
        // Wraps the already-loaded chunk in a CraftChunk only to read the length of its Bukkit
        // entity array.
        CraftChunk craftChunk = new CraftChunk(chunk);
        return craftChunk.getEntities().length;
    }

    @Override
    public Collection<AbstractBiome> getBiomes() {
        // A read-only view over the live map values rather than a copy.
        return Collections.unmodifiableCollection(this.biomeMap.values());
    }

    @Override
    public Optional<AbstractBiome> getBiome(String key) {
        // Bare names get the minecraft namespace before lowercasing, so "Plains" becomes
        // "minecraft:plains" and "MyPack:Ash" becomes "mypack:ash".
        if (!key.contains(":")) {
            key = "minecraft:" + key;
        }
        key = key.toLowerCase();
        // An unknown key gives Optional.empty rather than null.
        return Optional.ofNullable(this.biomeLookup.getOrDefault(key, null));
    }

    @Override
    public AbstractBiome getBiome(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);

        // Uses the target's block coordinates, so the biome is sampled at the containing block.
        BlockPosition blockPosition = new BlockPosition(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        net.minecraft.server.level.WorldServer server = bukkitWorld.getHandle();

        // The Holder's value from server.H_().a(pos) is matched against biomeMap. A biome that was
        // not captured when the constructor ran yields null.
        Holder<BiomeBase> biome = server.H_().a(blockPosition);

        return this.biomeMap.getOrDefault(biome.a(), null);
    }

    @Override
    public Collection<AbstractStructure> getStructures() {
        // Like getBiomes, this is a live read-only view over the structureMap values.
        return Collections.unmodifiableCollection(this.structureMap.values());
    }

    @Override
    public Optional<AbstractStructure> getStructure(String key) {
        // Same normalization as getBiome(String): "Village_Plains" becomes
        // "minecraft:village_plains".
        if (!key.contains(":")) {
            key = "minecraft:" + key;
        }
        key = key.toLowerCase();

        return Optional.ofNullable(this.structureLookup.getOrDefault(key, null));
    }

    @Override
    public Collection<AbstractStructure> getStructures(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);

        BlockPosition blockPosition = new BlockPosition(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        net.minecraft.server.level.WorldServer server = bukkitWorld.getHandle();

        // The candidates are the key set of the map that server.b().b(blockPosition) returns. Each
        // candidate is then checked piece by piece below.
        Set<Structure> structures = server.b().b(blockPosition).keySet();
        List<AbstractStructure> ret = Lists.newArrayList();
        for (Structure struct : structures) {
            // Fetches the StructureStart for this structure at the position so that its pieces can
            // be tested one at a time.
            StructureStart start = server.b().a(blockPosition, struct);
            for (StructurePiece piece : start.i()) {
                StructureBoundingBox bb = piece.f();
                // The first piece whose bounding box passes bb.b(blockPosition) adds the
                // structure, and the break skips its remaining pieces, so each structure is added
                // at most once. A structure with no passing piece is left out.
                if (bb.b(blockPosition)) {
                    ret.add(this.structureMap.get(struct));
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public float getDifficultyScale(AbstractLocation location) {
        BlockPosition pos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // Gets the world's DifficultyDamageScaler for this block position through d_ and returns
        // its b() value.
        DifficultyDamageScaler scaler = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle().d_(pos);
        return scaler.b();
    }

    @Override
    public Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius, Predicate<AbstractEntity> predicate) {
        List<AbstractEntity> entities = new ObjectArrayList<>();
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(location.getWorld());
        net.minecraft.server.level.WorldServer nmsWorld = bukkitWorld.getHandle();

        // Only X and Z are read because the search box below spans the full world height, so the
        // location's Y does not affect the result.
        double rawX = location.getX();
        double rawZ = location.getZ();

        // Elementary defense to prevent invalid input
        if (Double.isInfinite(rawX) || Double.isInfinite(rawZ) || Double.isNaN(rawX) || Double.isNaN(rawZ)) {
            Log.warn("getEntitiesNearLocation: invalid location (∞/NaN) → X={0}, Z={1}", rawX, rawZ);
            // Infinite or NaN bounds cannot form a usable box, so the method logs and returns an
            // immutable empty list instead of searching.
            return Collections.emptyList();
        }

        // Builds a square column from world min to max height. For example, radius 5 around X=10,
        // Z=-3 gives X from 5 to 15 and Z from -8 to 2.
        AxisAlignedBB aabb = new AxisAlignedBB(rawX - radius, bukkitWorld.getMinHeight(), rawZ - radius, rawX + radius, bukkitWorld.getMaxHeight(), rawZ + radius);
        LevelEntityGetter<Entity> entityGetter = this.getEntityGetter(nmsWorld);
        // getEntityGetter returns null when the reflective call fails, and that case yields an
        // empty list.
        if (entityGetter == null) {
            return Collections.emptyList();
        }
        // The callback adapts each entity it receives and adds it unless a non-null predicate
        // rejects it. A null predicate keeps every entity it receives.
        entityGetter.a(aabb, nmsEntity -> {
            AbstractEntity entity = BukkitAdapter.adapt(nmsEntity.getBukkitEntity());
            if (predicate != null && !predicate.test(entity)) {
                return;
            }
            entities.add(entity);
        });
        return entities;
    }

    @Override
    public RayTraceResult rayTraceBlock(AbstractLocation start, AbstractLocation end, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        World world = BukkitAdapter.adapt(start).getWorld();
        // Also returns null when the start location has no world. The two worlds are compared
        // through their abstract adapters.
        if (world == null || !start.getWorld().equals(end.getWorld())) {
            // Start and end must be in the same world
            return null;
        }

        // Elementary defense to prevent invalid input
        if (!Double.isFinite(start.getX()) || !Double.isFinite(start.getY()) || !Double.isFinite(start.getZ()) ||
                !Double.isFinite(end.getX()) || !Double.isFinite(end.getY()) || !Double.isFinite(end.getZ())) {
            Log.warn("rayTraceBlock: invalid coordinates (∞/NaN) → start=({0},{1},{2}) end=({3},{4},{5})",
                    start.getX(), start.getY(), start.getZ(),
                    end.getX(), end.getY(), end.getZ());
            return null;
        }

        // Step 1: Get total distance squared between start & end
        double dx = end.getX() - start.getX();
        double dy = end.getY() - start.getY();
        double dz = end.getZ() - start.getZ();
        double dsq = dx * dx + dy * dy + dz * dz;
        // 1e10 is the squared limit, so rays longer than 100,000 blocks are rejected. For example,
        // (0,0,0) to (100001,0,0) gives dsq ≈ 1.00002e10 and returns null.
        if (dsq > 1e10) {
            Log.warn("rayTraceBlock: ray too long to trace safely ({0} blocks) → start=({1},{2},{3}) end=({4},{5},{6})",
                    Math.sqrt(dsq),
                    start.getX(), start.getY(), start.getZ(),
                    end.getX(), end.getY(), end.getZ());
            return null;
        }

        WorldServer level = ((CraftWorld) world).getHandle();
        Vec3D startPos = new Vec3D(start.getX(), start.getY(), start.getZ());
        Vec3D endPos = new Vec3D(end.getX(), end.getY(), end.getZ());
        RayTrace.FluidCollisionOption nmsFluidCollisionMode;
        // A null Bukkit mode passes null to RayTrace. Otherwise the switch maps ALWAYS,
        // SOURCE_ONLY and NEVER to constants c, b and a.
        if (fluidCollisionMode == null) {
            nmsFluidCollisionMode = null;
        } else {
            nmsFluidCollisionMode = switch (fluidCollisionMode) {
                case ALWAYS -> RayTrace.FluidCollisionOption.c;
                case SOURCE_ONLY -> RayTrace.FluidCollisionOption.b;
                case NEVER -> RayTrace.FluidCollisionOption.a;
                default -> null;
            };
        }

        // ignorePassableBlocks selects BlockCollisionOption.a, and otherwise b. The RayTrace is
        // built with no source entity.
        MovingObjectPosition nmsHitResult = level.a(new RayTrace(startPos, endPos, (ignorePassableBlocks ? RayTrace.BlockCollisionOption.a : RayTrace.BlockCollisionOption.b), nmsFluidCollisionMode, (Entity) null));

        // A null result or a result of type a returns null.
        if (nmsHitResult == null || nmsHitResult.d() == MovingObjectPosition.EnumMovingObjectType.a) {
            return null;
        }

        Vec3D nmsHitPos = nmsHitResult.g();
        Vector hitPosition = new Vector(nmsHitPos.d, nmsHitPos.e, nmsHitPos.f);

        // A type c result is cast to MovingObjectPositionEntity and returned as an entity hit with
        // no block face.
        if (nmsHitResult.d() == MovingObjectPosition.EnumMovingObjectType.c) {
            net.minecraft.world.entity.Entity nmsHitEntity = ((MovingObjectPositionEntity) nmsHitResult).a();
            org.bukkit.entity.Entity hitEntity = nmsHitEntity.getBukkitEntity();
            return new RayTraceResult(hitPosition, hitEntity, null);
        }

        org.bukkit.block.Block hitBlock = null;
        BlockFace hitBlockFace = null;

        BlockPosition nmsBlockPos = null;
        // A type b result is cast to MovingObjectPositionBlock to read its face, converted by
        // CraftBlock.notchToBlockFace, and its block position. Any other type leaves both null,
        // which gives a result that carries only a position.
        if (nmsHitResult.d() == MovingObjectPosition.EnumMovingObjectType.b) {
            MovingObjectPositionBlock blockHitResult = (MovingObjectPositionBlock) nmsHitResult;
            hitBlockFace = CraftBlock.notchToBlockFace(blockHitResult.c());
            nmsBlockPos = blockHitResult.b();
        }

        if (nmsBlockPos != null && world != null) {
            // The Bukkit block is read from the same world at the hit position's coordinates.
            hitBlock = world.getBlockAt(nmsBlockPos.u(), nmsBlockPos.v(), nmsBlockPos.w());
        }

        return new RayTraceResult(hitPosition, hitBlock, hitBlockFace);
    }

    /**
     * Not an interface override. It returns the entity whose raySize-expanded box is hit closest
     * to start, or null when none is hit.
     */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<org.bukkit.entity.Entity> filter) {
        Validate.notNull(start, "Start location is null!");
        // checkFinite and the Validate calls throw on null, non-finite or zero-length input
        // instead of returning null.
        start.checkFinite();

        Validate.notNull(direction, "Direction is null!");
        direction.checkFinite();

        Validate.isTrue(direction.lengthSquared() > 0, "Direction's magnitude is 0!");

        // A negative distance returns null. Zero is allowed and still searches a box of raySize
        // around start.
        if (maxDistance < 0.0) {
            return null;
        }

        Vector startPos = start.toVector();
        // The direction is normalized and scaled to maxDistance; for example, (0,0,3) with
        // maxDistance 10 becomes (0,0,10). This makes the broad box reach the ray's end.
        Vector dir = direction.clone().normalize().multiply(maxDistance);

        // The box spans start to start+dir, grown by raySize on every side. getNearbyEntities then
        // applies filter to the entities found in that box.
        BoundingBox aabb = BoundingBox.of(startPos, startPos).expandDirectional(dir).expand(raySize);
        Collection<org.bukkit.entity.Entity> entities = start.getWorld().getNearbyEntities(aabb, filter);

        org.bukkit.entity.Entity nearestHitEntity = null;
        RayTraceResult nearestHitResult = null;
        double nearestDistanceSq = Double.MAX_VALUE;

        for (org.bukkit.entity.Entity entity : entities) {
            // Each entity's box is grown by raySize as well, which gives the ray its thickness.
            BoundingBox boundingBox = entity.getBoundingBox().expand(raySize);
            RayTraceResult hitResult = boundingBox.rayTrace(startPos, direction, maxDistance);

            if (hitResult != null) {
                double distanceSq = startPos.distanceSquared(hitResult.getHitPosition());

                // Keeps the hit closest to start by squared distance. On a tie, the entity met
                // first is kept.
                if (distanceSq < nearestDistanceSq) {
                    nearestHitEntity = entity;
                    nearestHitResult = hitResult;
                    nearestDistanceSq = distanceSq;
                }
            }
        }

        // The result carries the nearest hit's position and face, with the entity attached.
        return (nearestHitEntity == null) ? null : new RayTraceResult(nearestHitResult.getHitPosition(), nearestHitEntity, nearestHitResult.getHitBlockFace());
    }

    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, double raySize, Predicate<org.bukkit.entity.Entity> entityFilter, Predicate<Material> blockFilter) {
        // Near-zero directions or distances return null before any tracing happens.
        if (direction.lengthSquared() < 0.00001 || maxDistance <= 0.00001) {
            return null;
        }

        RayTraceResult blockRayTrace = null;
        // The entity pass uses Bukkit's World.rayTraceEntities, not this class's rayTraceEntities.
        RayTraceResult entityRayTrace = start.getWorld().rayTraceEntities(start, direction, maxDistance, raySize, entityFilter);

        double distance;
        // The block search stops at the entity's distance, measured to the entity's location
        // rather than the hit point. With no entity hit, it covers the full maxDistance.
        if (entityRayTrace == null || entityRayTrace.getHitEntity() == null) {
            distance = maxDistance;
        } else {
            distance = start.distance(entityRayTrace.getHitEntity().getLocation());
            // A zero distance would give an empty block walk, so it falls back to the full range.
            if (distance == 0.0) distance = maxDistance; // Unlikely chance
        }

        // The walk length is rounded up; for example, a distance of 7.3 walks up to 8 blocks, so a
        // block that starts before the cut-off is still visited.
        BlockIterator bIterator = new BlockIterator(start.getWorld(), start.toVector(), direction, 0.0, (int) Math.ceil(distance));
        Block block = null;
        while (bIterator.hasNext()) {
            block = bIterator.next();
            // Empty blocks and materials for which blockFilter returns true are skipped, so the
            // filter names blocks the ray passes through.
            if (block.isEmpty() || blockFilter.test(block.getType())) {
                continue;
            }
            // Each remaining block is traced precisely within the shortened distance, and the
            // first block actually hit ends the walk.
            RayTraceResult res = block.rayTrace(start, direction, distance, fluidCollisionMode);
            if (res != null) {
                blockRayTrace = res;
                break;
            }
        }

        // A block hit found within the entity's distance takes precedence over the entity hit.
        if (entityRayTrace != null && entityRayTrace.getHitEntity() != null) {
            if (blockRayTrace != null) {
                return blockRayTrace;
            } else {
                return entityRayTrace;
            }
        } else if (blockRayTrace != null) {
            return blockRayTrace;
        } else if (entityRayTrace != null) {
            // A result without an entity is reduced to its position alone.
            return new RayTraceResult(entityRayTrace.getHitPosition());
        } else {
            // With nothing hit, the result is the point maxDistance along the normalized
            // direction. For example, start (0,64,0), direction (2,0,0) and maxDistance 10 give
            // (10,64,0), so past the opening check this method never returns null.
            return new RayTraceResult(start.toVector().add(direction.clone().normalize().multiply(maxDistance)));
        }
    }

    /**
     * @param location not null
     * @return the spawned armor stand
     */
    @Override
    public org.bukkit.entity.Entity spawnInvisibleArmorStand(org.bukkit.Location location) {
        // Builds the armor stand at the location's coordinates and sets position, yaw and pitch
        // through a(...). It then calls k(true), adds the stand to the world through w.b, and
        // returns the Bukkit view.
        WorldServer w = ((CraftWorld) location.getWorld()).getHandle();
        EntityArmorStand nmsEntity = new EntityArmorStand(w, location.getX(), location.getY(), location.getZ());
        nmsEntity.a(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        nmsEntity.k(true);
        w.b(nmsEntity);
        return nmsEntity.getBukkitEntity();
    }

    @Override
    public PacketArmorStand.PacketArmorStandEntityRenderer createVirtualArmorStandRenderer(PacketArmorStand wrapper) {
        // Each factory below returns a new v1_21_R4 virtual renderer wrapping the given packet
        // entity; nothing is cached here.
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
