/*
 * Connects the plugin's abstract world API to the server's internal level, registries and Bukkit
 * world calls. The constructor copies the biome and structure registries into two pairs of
 * concurrent maps: one keyed by the internal object, used to turn a position lookup back into a
 * wrapper, and one keyed by namespaced id string, used for lookups by name. Entity queries read
 * either the level's entity getter, found once by reflection in the static block, or the entity
 * arrays of loaded chunks around a point. The ray tracing methods combine block clipping with
 * per-entity box tests, and the last group of methods returns packet-based virtual entity
 * renderers for each wrapper.
 */
package io.lumine.mythic.core.volatilecode.v26_1;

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
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v26_1.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v26_1.virtual.VirtualDisplayBlock;
import io.lumine.mythic.core.volatilecode.v26_1.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v26_1.virtual.VirtualFallingBlock;
import io.lumine.mythic.core.volatilecode.v26_1.virtual.VirtualItem;
import io.lumine.mythic.core.volatilecode.v26_1.virtual.VirtualTextDisplay;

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
import net.minecraft.world.entity.Entity;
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
import org.bukkit.util.BlockIterator;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * The unchecked suppression covers casting the result of the reflective invoke to
 * LevelEntityGetter<Entity> in getEntityGetter.
 */
@SuppressWarnings("unchecked")
public class VolatileWorldHandlerImpl implements VolatileWorldHandler {
    /**
     * Holds the first public ServerLevel method whose return type is a strict subtype of
     * LevelEntityGetter, or stays null if there is none, in which case the level's getEntities()
     * is used instead.
     */
    private static Method entityGetter;
    /**
     * Keyed by the internal Biome instance so getBiome(AbstractLocation) can map the biome found
     * at a block back to its wrapper; a Biome missing from the registry at construction yields
     * null.
     */
    private final Map<Biome, AbstractBiome> biomeMap = Maps.newConcurrentMap();
    /**
     * Keyed by the registry id string; lookups lowercase their input and add a "minecraft:"
     * namespace when none is given, so only keys in that form can match.
     */
    private final Map<String, AbstractBiome> biomeLookup = Maps.newConcurrentMap();
    private final Map<Structure, AbstractStructure> structureMap = Maps.newConcurrentMap();
    private final Map<String, AbstractStructure> structureLookup = Maps.newConcurrentMap();

    static {
        // getMethods returns methods in no fixed order, so if several methods match, whichever
        // comes first is kept and the loop stops there.
        for (Method method : ServerLevel.class.getMethods()) {
            // Excluding LevelEntityGetter itself means the plain interface-typed getter does not
            // match; only a method declared with a more specific return type is picked.
            if (LevelEntityGetter.class.isAssignableFrom(method.getReturnType()) && method.getReturnType() != LevelEntityGetter.class) {
                entityGetter = method;
                break;
            }
        }
    }

    /**
     * Fills all four maps once from the running server's registries; nothing later adds to or
     * removes from them.
     */
    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
        CraftServer craftServer = (CraftServer) Bukkit.getServer();
        Optional<Registry<Biome>> maybeBiomeRegistry = craftServer.getHandle().getServer().registryAccess().lookup(Registries.BIOME);

        // A missing biome registry returns before structures are read, leaving all four maps
        // empty, so name lookups give empty Optionals and collections are empty.
        if (maybeBiomeRegistry.isEmpty()) {
            MythicLogger.error("BiomeRegistry not found");
            return;
        }

        Registry<Biome> biomeRegistry = maybeBiomeRegistry.get();
        biomeRegistry.entrySet().forEach(entry -> {
            // The key is the namespaced id string, and id is the numeric registry id of the same
            // entry; both go to the wrapper together with the registry holder.
            String key = entry.getKey().identifier().toString();
            int id = biomeRegistry.getId(entry.getValue());

            Biome biome = entry.getValue();
            final VolatileBiomeImpl volatileBiome = new VolatileBiomeImpl(this, id, key, biomeRegistry.getOrThrow(entry.getKey()));
            biomeMap.put(biome, volatileBiome);
            biomeLookup.put(key, volatileBiome);
        });

        Optional<Registry<Structure>> maybeStructureRegistry = craftServer.getHandle().getServer().registryAccess().lookup(Registries.STRUCTURE);

        // Reaching this check means biomes are already filled, so a missing structure registry
        // leaves only the two structure maps empty.
        if (maybeStructureRegistry.isEmpty()) {
            MythicLogger.error("StructureRegistry not found");
            return;
        }

        Registry<Structure> structureRegistry = maybeStructureRegistry.get();
        structureRegistry.entrySet().forEach(entry -> {
            String key = entry.getKey().identifier().toString();
            int id = structureRegistry.getId(entry.getValue());

            Structure structure = entry.getValue();
            // Unlike the biome wrapper, the structure wrapper also receives the raw Structure
            // value beside its holder.
            final VolatileStructureImpl volatileStructure = new VolatileStructureImpl(this, id, key, structureRegistry.getOrThrow(entry.getKey()), structure);
            structureMap.put(structure, volatileStructure);
            structureLookup.put(key, volatileStructure);
        });
    }

    @Override
    public void playSoundAtLocation(AbstractLocation location, String sound, float volume, float pitch, double radius) {
        Location l = BukkitAdapter.adapt(location);
        // The sound is played by its string key through Bukkit at the adapted location with the
        // given volume and pitch.
        l.getWorld().playSound(l, sound, volume, pitch);
    }

    @Override
    public boolean isChunkLoaded(AbstractWorld world, int x, int z) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        // x and z are chunk coordinates; a null result counts as not loaded.
        return null != nmsWorld.getChunkIfLoaded(x, z);
    }

    /**
     * Uses the reflected method when the static scan found one, else the level's getEntities();
     * any Throwable from the reflective call is swallowed and null is returned.
     */
    private LevelEntityGetter<Entity> getEntityGetter(ServerLevel level) {
        if (entityGetter == null) {
            return level.getEntities();
        }
        try {
            return (LevelEntityGetter<Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public Collection<AbstractEntity> getEntities(AbstractWorld world) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractEntity> ret = Lists.newArrayList();
        for (Entity entity : getEntityGetter(nmsWorld).getAll()) {
            ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
        }
        return ret;
    }

    @Override
    public Collection<AbstractEntity> getLivingEntities(AbstractWorld world) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractEntity> ret = Lists.newArrayList();
        for (Entity entity : getEntityGetter(nmsWorld).getAll()) {
            if (entity instanceof LivingEntity) {
                ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
            }
        }
        return ret;
    }

    @Override
    public Collection<AbstractPlayer> getPlayers(AbstractWorld world) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        Collection<AbstractPlayer> ret = Lists.newArrayList();
        for (ServerPlayer entity : nmsWorld.players()) {
            ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
        }
        return ret;
    }

    @Override
    public int getEntitiesInChunk(AbstractWorld world, int x, int z) {
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
        ServerLevel nmsWorld = bukkitWorld.getHandle();
        LevelChunk chunk = nmsWorld.getChunkIfLoaded(x, z);
        if (chunk == null) return 0;
        CraftChunk craftChunk = new CraftChunk(chunk);
        return ((Chunk) craftChunk).getEntities().length;
    }

    @Override
    public Collection<AbstractBiome> getBiomes() {
        // The result is a read-only view of the live map values, not a copy.
        return Collections.unmodifiableCollection(biomeMap.values());
    }

    @Override
    public Optional<AbstractBiome> getBiome(String key) {
        // The namespace is added before lowercasing, so "Plains" becomes "minecraft:Plains" and
        // then "minecraft:plains"; a key that already has a colon is only lowercased.
        if (!key.contains(":")) key = "minecraft:" + key;
        key = key.toLowerCase();
        return Optional.ofNullable(biomeLookup.getOrDefault(key, null));
    }

    @Override
    public AbstractBiome getBiome(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);
        BlockPos blockPosition = new BlockPos(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        ServerLevel server = bukkitWorld.getHandle();

        Biome biome = server.getBiomeManager().getBiome(blockPosition).value();

        return biomeMap.getOrDefault(biome, null);
    }

    @Override
    public Collection<AbstractStructure> getStructures() {
        return Collections.unmodifiableCollection(structureMap.values());
    }

    @Override
    public Optional<AbstractStructure> getStructure(String key) {
        // Same normalization as getBiome(String): "Village_Plains" becomes
        // "minecraft:village_plains" before the lookup.
        if (!key.contains(":")) key = "minecraft:" + key;
        key = key.toLowerCase();
        return Optional.ofNullable(structureLookup.getOrDefault(key, null));
    }

    @Override
    public Collection<AbstractStructure> getStructures(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);
        BlockPos blockPosition = new BlockPos(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        ServerLevel server = bukkitWorld.getHandle();

        Set<Structure> structures = server.structureManager().getAllStructuresAt(blockPosition).keySet();
        List<AbstractStructure> ret = Lists.newArrayList();
        for (Structure struct : structures) {
            StructureStart start = server.structureManager().getStructureAt(blockPosition, struct);
            for (StructurePiece piece : start.getPieces()) {
                BoundingBox bb = piece.getBoundingBox();
                if (bb.isInside(blockPosition)) {
                    // The break stops after the first containing piece, so each structure is added
                    // at most once; a structure absent from structureMap adds null.
                    ret.add(this.structureMap.get(struct));
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public float getDifficultyScale(AbstractLocation location) {
        BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        DifficultyInstance scaler = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle().getCurrentDifficultyAt(pos);
        return scaler.getEffectiveDifficulty();
    }

    @Override
    public Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius, Predicate<AbstractEntity> predicate) {
        List<AbstractEntity> entities = new ObjectArrayList<>();
        CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(location.getWorld());
        ServerLevel nmsWorld = bukkitWorld.getHandle();

        double rawX = location.getX();
        double rawZ = location.getZ();
        // Infinite coordinates return an empty list before the chunk arithmetic, which would
        // otherwise have no usable bounds.
        if (Double.isInfinite(rawX) || Double.isInfinite(rawZ)) {
            Log.warn("getEntitiesNearLocation: invalid location (∞/NaN) → X={0}, Z={1}", rawX, rawZ);
            return Collections.emptyList();
        }
        // Block coordinates are divided by 16 to get chunk indices, flooring the low edge and
        // ceiling the high edge; for x = 100 and radius = 10, smallX = floor(90/16) = 5 and bigX =
        // ceil(110/16) = 7, so chunks 5 through 7 are scanned.
        int smallX = Numbers.floor((rawX - radius) / 16.0D);
        int bigX = Numbers.ceil((rawX + radius) / 16.0D);
        int smallZ = Numbers.floor((rawZ - radius) / 16.0D);
        int bigZ = Numbers.ceil((rawZ + radius) / 16.0D);

        for (int x = smallX; x <= bigX; x++) {
            for (int z = smallZ; z <= bigZ; z++) {
                // Chunks that are not loaded are skipped rather than loaded.
                LevelChunk chunk = nmsWorld.getChunkIfLoaded(x, z);
                if (null != chunk) {
                    CraftChunk craftChunk = new CraftChunk(chunk);
                    for (org.bukkit.entity.Entity e : ((Chunk) craftChunk).getEntities()) {
                        AbstractEntity entity = BukkitAdapter.adapt(e);
                        if (predicate == null || predicate.test(entity)) entities.add(entity);
                    }
                }
            }
        }
        return entities;
    }

    @Override
    public RayTraceResult rayTraceBlock(AbstractLocation start, AbstractLocation end, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        World world = BukkitAdapter.adapt(start).getWorld();
        if (world == null || !start.getWorld().equals(end.getWorld())) {
            return null;
        }

        ServerLevel level = ((CraftWorld) world).getHandle();
        Vec3 startPos = new Vec3(start.getX(), start.getY(), start.getZ());
        Vec3 endPos = new Vec3(end.getX(), end.getY(), end.getZ());
        ClipContext.Fluid nmsFluidCollisionMode;
        // Bukkit modes map as ALWAYS to ANY, SOURCE_ONLY to SOURCE_ONLY and NEVER to NONE; a null
        // or unknown mode is passed on as null.
        if (fluidCollisionMode == null) {
            nmsFluidCollisionMode = null;
        } else {
            switch (fluidCollisionMode) {
                case ALWAYS:
                    nmsFluidCollisionMode = ClipContext.Fluid.ANY;
                    break;
                case SOURCE_ONLY:
                    nmsFluidCollisionMode = ClipContext.Fluid.SOURCE_ONLY;
                    break;
                case NEVER:
                    nmsFluidCollisionMode = ClipContext.Fluid.NONE;
                    break;
                default:
                    nmsFluidCollisionMode = null;
            }
        }

        // Ignoring passable blocks selects collision shapes (COLLIDER), so blocks without
        // collision are passed through; otherwise full outline shapes are hit. No entity is given
        // to the clip context.
        HitResult nmsHitResult = level.clip(new ClipContext(startPos, endPos, ignorePassableBlocks ? ClipContext.Block.COLLIDER : ClipContext.Block.OUTLINE, nmsFluidCollisionMode, (Entity) null));
        // A miss returns null rather than a result with no block.
        if (nmsHitResult == null || nmsHitResult.getType() == HitResult.Type.MISS) {
            return null;
        }

        Vec3 nmsHitPos = nmsHitResult.getLocation();
        Vector hitPosition = new Vector(nmsHitPos.x, nmsHitPos.y, nmsHitPos.z);
        BlockFace hitBlockFace = null;

        // An entity hit returns the entity with no block face, before any block fields are read.
        if (nmsHitResult.getType() == HitResult.Type.ENTITY) {
            org.bukkit.entity.Entity hitEntity = ((EntityHitResult)nmsHitResult).getEntity().getBukkitEntity();
            return new RayTraceResult(hitPosition, hitEntity, null);
        }

        Block hitBlock = null;
        BlockPos nmsBlockPos = null;

        // For a block hit the face comes from the hit direction and the block is fetched from the
        // Bukkit world at the hit position.
        if (nmsHitResult.getType() == HitResult.Type.BLOCK) {
            BlockHitResult blockHitResult = (BlockHitResult)nmsHitResult;
            hitBlockFace = CraftBlock.notchToBlockFace(blockHitResult.getDirection());
            nmsBlockPos = blockHitResult.getBlockPos();
        }

        if (nmsBlockPos != null && world != null) {
            hitBlock = world.getBlockAt(nmsBlockPos.getX(), nmsBlockPos.getY(), nmsBlockPos.getZ());
        }

        return new RayTraceResult(hitPosition, hitBlock, hitBlockFace);
    }

    /**
     * Validates its inputs, gathers entities inside the ray's swept box, traces each entity's
     * enlarged box, and keeps the hit nearest to the start; a negative maxDistance returns null
     * and a zero-length direction fails validation.
     */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<org.bukkit.entity.Entity> filter) {
        Validate.notNull(start, "Start location is null!");
        start.checkFinite();

        Validate.notNull(direction, "Direction is null!");
        direction.checkFinite();

        Validate.isTrue(direction.lengthSquared() > 0, "Direction's magnitude is 0!");

        if (maxDistance < 0.0) {
            return null;
        }

        Vector startPos = start.toVector();
        // The direction is scaled to maxDistance so the start point's box, stretched along it and
        // then grown by raySize on every side, covers every position the thick ray can reach.
        Vector dir = direction.clone().normalize().multiply(maxDistance);
        org.bukkit.util.BoundingBox aabb = org.bukkit.util.BoundingBox.of(startPos, startPos).expandDirectional(dir).expand(raySize);
        Collection<org.bukkit.entity.Entity> entities = start.getWorld().getNearbyEntities(aabb, filter);
        org.bukkit.entity.Entity nearestHitEntity = null;
        RayTraceResult nearestHitResult = null;
        double nearestDistanceSq = Double.MAX_VALUE;

        for (org.bukkit.entity.Entity entity : entities) {
            // Each entity box is grown by raySize too, so a ray of radius raySize is tested as a
            // thin line against a larger box.
            org.bukkit.util.BoundingBox boundingBox = entity.getBoundingBox().expand(raySize);
            RayTraceResult hitResult = boundingBox.rayTrace(startPos, direction, maxDistance);

            if (hitResult != null) {
                double distanceSq = startPos.distanceSquared(hitResult.getHitPosition());

                // Comparison is on squared distance from the start to each hit point; the strict
                // less-than keeps the first entity found when two hits are equally near.
                if (distanceSq < nearestDistanceSq) {
                    nearestHitEntity = entity;
                    nearestHitResult = hitResult;
                    nearestDistanceSq = distanceSq;
                }
            }
        }

        return nearestHitEntity == null ? null : new RayTraceResult(nearestHitResult.getHitPosition(), nearestHitEntity, nearestHitResult.getHitBlockFace());
    }

    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, double raySize, Predicate<org.bukkit.entity.Entity> entityFilter, Predicate<Material> blockFilter) {
        if (direction.lengthSquared() < 0.00001) {
            return null;
        }

        if (maxDistance <= 0.00001) {
            return null;
        }

        RayTraceResult blockRayTrace = null;
        RayTraceResult entityRayTrace = start.getWorld().rayTraceEntities(start, direction, maxDistance, raySize, entityFilter);
        double distance;

        if (entityRayTrace != null && entityRayTrace.getHitEntity() != null) {
            // Distance is measured to the entity's location, not the hit point; a zero distance
            // falls back to maxDistance so the block walk still has a range.
            distance = start.distance(entityRayTrace.getHitEntity().getLocation());
            if (distance == 0) distance = maxDistance;
        } else {
            distance = maxDistance;
        }

        // The iterator starts at the start point with no y offset and stops after ceil(distance)
        // blocks, e.g. a distance of 4.2 walks 5 blocks.
        BlockIterator bIterator = new BlockIterator(start.getWorld(), start.toVector(), direction, 0, (int) Math.ceil(distance));
        Block block;

        while (bIterator.hasNext()) {
            block = bIterator.next();

            // Empty blocks and blocks whose material the filter accepts are skipped, so the filter
            // lists materials the ray passes through.
            if (block.isEmpty() || blockFilter.test(block.getType())) {
                continue;
            }

            // The first block whose own ray trace, within the same distance and fluid mode,
            // reports a hit ends the walk.
            RayTraceResult res = block.rayTrace(start, direction, distance, fluidCollisionMode);

            if (res != null) {
                blockRayTrace = res;
                break;
            }
        }

        // A block hit takes precedence; otherwise fall back to the entity hit or the ray's end point
        if (entityRayTrace == null || entityRayTrace.getHitEntity() == null) {
            // With no entity and no block hit, the result is the ray's end point: start (0, 64,
            // 0), direction (2, 0, 0) and maxDistance 5 give (5, 64, 0).
            return blockRayTrace != null ? blockRayTrace : entityRayTrace != null ? new RayTraceResult(entityRayTrace.getHitPosition()) : new RayTraceResult(start.toVector().add(direction.clone().normalize().multiply(maxDistance)));
        } else return blockRayTrace != null ? blockRayTrace : entityRayTrace;
    }

    @Override
    public org.bukkit.entity.Entity spawnInvisibleArmorStand(Location location) {
        ServerLevel w = ((CraftWorld) location.getWorld()).getHandle();
        ArmorStand nmsEntity = new ArmorStand(w, location.getX(), location.getY(), location.getZ());
        nmsEntity.absSnapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        nmsEntity.setInvisible(true);
        w.addFreshEntity(nmsEntity);
        return nmsEntity.getBukkitEntity();
    }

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
