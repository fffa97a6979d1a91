/*
 * Adapts the server's native world internals to the plugin's abstract world API. It covers entity
 * and player queries, biome and structure lookups, local difficulty, block and entity ray tracing,
 * spawning invisible armor stands, and factories for packet-based virtual entity renderers. The
 * constructor copies the biome and structure registries once into four concurrent maps, one keyed
 * by native object and one by namespaced string for each registry, and later lookups only read
 * them. Entity queries go through getEntityGetter, which prefers a specialised getter found by
 * reflection in the static block and otherwise uses the level's default getter.
 */
package io.lumine.mythic.core.volatilecode.v26_1;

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
import io.lumine.mythic.bukkit.utils.lib.lang3.Validate;
import io.lumine.mythic.bukkit.utils.logging.Log;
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

	// Accessor on ServerLevel returning a specialised LevelEntityGetter, if the server provides one
	private static Method entityGetter;

	static {
		// Scans the public methods of ServerLevel once per class load for one whose return type is
		// a strict subtype of LevelEntityGetter; getMethods returns methods in no particular
		// order, so if several qualify, the one chosen depends on reflection order.
		for (Method method : ServerLevel.class.getMethods()) {
			if (!LevelEntityGetter.class.isAssignableFrom(method.getReturnType()))
				continue;

			// A method declared to return exactly LevelEntityGetter is the generic accessor, so
			// only a narrower return type counts as the specialised getter.
			if (method.getReturnType() == LevelEntityGetter.class)
				continue;

			// If no method qualifies, the field stays null, hasAsyncEntityGetter reports false and
			// getEntityGetter falls back to level.getEntities().
			entityGetter = method;
			break;
		}
	}

	/**
	 * Shared zero-length array returned for absent, empty or unloaded chunks, so those calls
	 * allocate nothing.
	 */
	private static final Entity[] NO_ENTITIES = new Entity[0];

	/**
	 * Registry snapshots filled only by the constructor; each wrapper is stored twice, under its
	 * native object for position lookups and under its namespaced key for name lookups.
	 */
	private final Map<Biome, AbstractBiome> biomeMap = Maps.newConcurrentMap();
	private final Map<String, AbstractBiome> biomeLookup = Maps.newConcurrentMap();
	private final Map<Structure, AbstractStructure> structureMap = Maps.newConcurrentMap();
	private final Map<String, AbstractStructure> structureLookup = Maps.newConcurrentMap();

	public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
		CraftServer craftServer = (CraftServer) Bukkit.getServer();
		var maybeBiomeRegistry = craftServer.getHandle().getServer().registryAccess().lookup(Registries.BIOME);
		// A missing biome registry returns before the structure registry is read, leaving all four
		// maps empty, so every later biome or structure lookup comes back empty or null.
		if (maybeBiomeRegistry.isEmpty()) {
			MythicLogger.error("BiomeRegistry not found");
			return;
		}
		var biomeRegistry = maybeBiomeRegistry.get();
		// For each biome entry the key becomes its namespaced id string, id is the registry's
		// numeric id, and the registry holder is passed to the wrapper alongside them.
		biomeRegistry.entrySet().forEach(entry -> {
			final String key = entry.getKey().identifier().toString();
			final int id = biomeRegistry.getId(entry.getValue());
			final Biome biome = entry.getValue();
			final var volatileBiome = new VolatileBiomeImpl(this, id, key, biomeRegistry.getOrThrow(entry.getKey()));
			biomeMap.put(biome, volatileBiome);
			biomeLookup.put(key, volatileBiome);
		});
		var maybeStructureRegistry = craftServer.getHandle().getServer().registryAccess().lookup(Registries.STRUCTURE);
		// A missing structure registry leaves only the two structure maps empty; the biome maps
		// are already filled at this point.
		if (maybeStructureRegistry.isEmpty()) {
			MythicLogger.error("StructureRegistry not found");
			return;
		}
		var structureRegistry = maybeStructureRegistry.get();
		structureRegistry.entrySet().forEach(entry -> {
			final String key = entry.getKey().identifier().toString();
			final int id = structureRegistry.getId(entry.getValue());
			final Structure structure = entry.getValue();
			final var volatileStructure = new VolatileStructureImpl(this, id, key, structureRegistry.getOrThrow(entry.getKey()), structure);
			structureMap.put(structure, volatileStructure);
			structureLookup.put(key, volatileStructure);
		});
	}

	@Override
	public void playSoundAtLocation(AbstractLocation location, String sound, float volume, float pitch, double radius) {
		Location l = BukkitAdapter.adapt(location);
		// Plays the sound by name through the Bukkit world at the adapted location; volume and
		// pitch pass straight through.
		l.getWorld().playSound(l, sound, volume, pitch);
	}

	@Override
	public boolean isChunkLoaded(AbstractWorld world, int x, int z) {
		CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
		ServerLevel nmsWorld = bukkitWorld.getHandle();
		// getChunkIfLoaded does not load or generate the chunk, so an unloaded chunk simply yields
		// false.
		return null != nmsWorld.getChunkIfLoaded(x, z);
	}

	public static boolean hasAsyncEntityGetter() {
		return entityGetter != null;
	}

	/**
	 * Returns the reflectively found getter when present, else the level's default; a failing
	 * reflective call yields null, which getEntitiesNearLocation checks before use.
	 */
	public static LevelEntityGetter<net.minecraft.world.entity.Entity> getEntityGetter(ServerLevel level) {
		if (entityGetter == null)
			return level.getEntities();

		try {
			return (LevelEntityGetter) entityGetter.invoke(level);
		} catch (Throwable ignored) {
			return null;
		}
	}

	@Override
	public Collection<AbstractEntity> getEntities(AbstractWorld world) {
		CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
		ServerLevel nmsWorld = bukkitWorld.getHandle();

		Collection<AbstractEntity> ret = Lists.newArrayList();
		// Builds a fresh list of Bukkit-adapted wrappers, so entities added or removed afterwards
		// are not reflected in the returned collection.
		for (net.minecraft.world.entity.Entity entity : getEntityGetter(nmsWorld).getAll()) {
			ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
		}
		return ret;
	}

	@Override
	public Collection<AbstractEntity> getLivingEntities(AbstractWorld world) {
		CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
		ServerLevel nmsWorld = bukkitWorld.getHandle();

		Collection<AbstractEntity> ret = Lists.newArrayList();
		for (net.minecraft.world.entity.Entity entity : getEntityGetter(nmsWorld).getAll()) {
			// Keeps only native LivingEntity instances, which include players and armor stands as
			// well as mobs.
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
		// players() covers only players in this level, not every online player.
		for (ServerPlayer entity : nmsWorld.players()) {
			ret.add(BukkitAdapter.adapt(entity.getBukkitEntity()));
		}
		return ret;
	}

	@Override
	public int getEntitiesInChunk(AbstractWorld world, int x, int z) {
		CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(world);
		ServerLevel nmsWorld = bukkitWorld.getHandle();
		// Unloaded chunks count as zero entities rather than being loaded to be counted.
		LevelChunk chunk = nmsWorld.getChunkIfLoaded(x, z);
		if (chunk == null) return 0;

		// Wraps the native chunk in a CraftChunk so the count comes from Bukkit's getEntities
		// array.
		CraftChunk craftChunk = new CraftChunk(chunk);
		return ((Chunk) craftChunk).getEntities().length;
	}

	public Entity[] getLoadedChunkEntities(AbstractWorld world, int x, int z) {
		ServerLevel nmsWorld = ((CraftWorld) BukkitAdapter.adapt(world)).getHandle();

		// Reads the chunk's entity slices from the moonrise entity lookup; the array is fetched
		// only when slices exist, are non-empty and the chunk is loaded, otherwise the shared
		// empty array is returned.
		ChunkEntitySlices slices = nmsWorld.moonrise$getEntityLookup().getChunk(x, z);
		if (slices == null || slices.isEmpty() || !nmsWorld.getChunkSource().isChunkLoaded(x, z))
			return NO_ENTITIES;

		return nmsWorld.getChunkEntities(x, z);
	}

	@Override
	public Collection<AbstractBiome> getBiomes() {
		// Read-only view over the map's values; since the map is filled only in the constructor,
		// its contents do not change afterwards.
		return Collections.unmodifiableCollection(biomeMap.values());
	}

	@Override
	public Optional<AbstractBiome> getBiome(String key) {
		// Bare names get the default namespace before lowercasing, so "Plains" becomes
		// "minecraft:Plains" and then "minecraft:plains", and "Minecraft:Plains" also ends as
		// "minecraft:plains".
		if (!key.contains(":")) {
			key = "minecraft:" + key;
		}
		key = key.toLowerCase();
		// An unknown key, or an empty map after a missing registry, gives an empty Optional.
		return Optional.ofNullable(biomeLookup.getOrDefault(key, null));
	}

	@Override
	public AbstractBiome getBiome(AbstractLocation target) {
		final Location location = BukkitAdapter.adapt(target);
		// Block coordinates come from the abstract location, while the world comes from its
		// adapted Bukkit form.
		final BlockPos blockPosition = new BlockPos(target.getBlockX(), target.getBlockY(), target.getBlockZ());
		final CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
		final ServerLevel server = bukkitWorld.getHandle();
		// The biome manager resolves the biome at the block; the wrapper is then found by native
		// object identity and is null if the biome was not in the registry snapshot.
		final Biome biome = server.getBiomeManager().getBiome(blockPosition).value();
		return biomeMap.getOrDefault(biome, null);
	}

	@Override
	public Collection<AbstractStructure> getStructures() {
		return Collections.unmodifiableCollection(structureMap.values());
	}

	@Override
	public Optional<AbstractStructure> getStructure(String key) {
		if (!key.contains(":")) {
			key = "minecraft:" + key;
		}
		key = key.toLowerCase();
		// Normalises the key exactly as getBiome(String) does, then looks it up in the structure
		// map.
		return Optional.ofNullable(structureLookup.getOrDefault(key, null));
	}

	@Override
	public Collection<AbstractStructure> getStructures(AbstractLocation target) {
		final Location location = BukkitAdapter.adapt(target);
		final BlockPos blockPosition = new BlockPos(target.getBlockX(), target.getBlockY(), target.getBlockZ());
		final CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
		final ServerLevel server = bukkitWorld.getHandle();
		// The structure manager's candidates are coarse, so each one is checked below against its
		// individual piece bounding boxes.
		Set<Structure> structures = server.structureManager().getAllStructuresAt(blockPosition).keySet();
		List<AbstractStructure> ret = Lists.newArrayList();
		for (Structure struct : structures) {
			StructureStart start = server.structureManager().getStructureAt(blockPosition, struct);
			// Only a structure with at least one piece whose box contains the block is reported;
			// the break adds each structure once even when several of its pieces overlap the
			// block.
			for (StructurePiece piece : start.getPieces()) {
				BoundingBox bb = piece.getBoundingBox();
				if (bb.isInside(blockPosition)) {
					ret.add(structureMap.get(struct));
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public float getDifficultyScale(AbstractLocation location) {
		BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
		// Local difficulty is computed by the native level for the block position in the adapted
		// world.
		DifficultyInstance scaler = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle().getCurrentDifficultyAt(pos);
		return scaler.getEffectiveDifficulty();
	}

	@Override
	public Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location, double radius, Predicate<AbstractEntity> predicate) {
		// Passing null for both vertical bounds makes the overload below search the world's full
		// height.
		return this.getEntitiesNearLocation(location, radius, null, null, predicate);
	}

	@Override
	public Collection<AbstractEntity> getEntitiesNearLocation(AbstractLocation location,
															  double radius,
															  Double yMin, Double yMax,
															  Predicate<AbstractEntity> predicate) {
		final List<AbstractEntity> entities = new ObjectArrayList<>();
		final CraftWorld bukkitWorld = (CraftWorld) BukkitAdapter.adapt(location.getWorld());
		final ServerLevel nmsWorld = bukkitWorld.getHandle();

		final double rawX = location.getX();
		final double rawZ = location.getZ();
		// Non-finite X or Z logs a warning and returns an empty list; radius and Y are not checked
		// here.
		if (Double.isInfinite(rawX) || Double.isInfinite(rawZ) || Double.isNaN(rawX) || Double.isNaN(rawZ)) {
			Log.warn("getEntitiesNearLocation: invalid location (∞/NaN) → X={0}, Z={1}",
					rawX, rawZ);
			return Collections.emptyList();
		}

		final double boundedYMin, boundedYMax;
		// Any missing, non-finite or inverted bound falls back to the full world height; otherwise
		// each bound is clamped into the world's range, e.g. with heights -64 to 320, yMin -100
		// and yMax 50 become -64 and 50.
		if (yMin == null || yMax == null || !Double.isFinite(yMin) || !Double.isFinite(yMax) || (yMin > yMax)) {
			boundedYMin = bukkitWorld.getMinHeight();
			boundedYMax = bukkitWorld.getMaxHeight();
		} else {
			boundedYMin = Math.max(bukkitWorld.getMinHeight(), Math.min((double) yMin, bukkitWorld.getMaxHeight()));
			boundedYMax = Math.max(bukkitWorld.getMinHeight(), Math.min((double) yMax, bukkitWorld.getMaxHeight()));
		}

		// The search box is square in X and Z, not circular: with radius 10 an entity at offset
		// (9, 9) is included although its horizontal distance is about 12.7.
		final AABB aabb = new AABB(
				rawX - radius, boundedYMin, rawZ - radius,
				rawX + radius, boundedYMax, rawZ + radius
		);

		final LevelEntityGetter<net.minecraft.world.entity.Entity> entityGetter = getEntityGetter(nmsWorld);
		// Null means the reflective getter call failed, so nothing can be searched.
		if (entityGetter == null) return Collections.emptyList();
		// The getter calls back once for each entity intersecting the box; a null predicate
		// accepts every entity.
		entityGetter.get(aabb, nmsEntity -> {
			final AbstractEntity entity = BukkitAdapter.adapt(nmsEntity.getBukkitEntity());
			if (predicate != null && !predicate.test(entity)) return;
			entities.add(entity);
		});

		return entities;
	}

	@Override
	public RayTraceResult rayTraceBlock(AbstractLocation start,
										AbstractLocation end,
										FluidCollisionMode fluidCollisionMode,
										boolean ignorePassableBlocks
	) {
		final World world = BukkitAdapter.adapt(start).getWorld();
		// Returns null when the start has no world or the two endpoints lie in different worlds.
		if (world == null || !start.getWorld().equals(end.getWorld())) return null;

		if (!Double.isFinite(start.getX()) || !Double.isFinite(start.getY()) || !Double.isFinite(start.getZ()) ||
				!Double.isFinite(end.getX()) || !Double.isFinite(end.getY()) || !Double.isFinite(end.getZ())) {
			Log.warn("rayTraceBlock: invalid coordinates (∞/NaN) → start=({0},{1},{2}) end=({3},{4},{5})",
					start.getX(), start.getY(), start.getZ(),
					end.getX(), end.getY(), end.getZ());
			return null;
		}

		// Guard against astronomically long rays
		final double dx = end.getX() - start.getX();
		final double dy = end.getY() - start.getY();
		final double dz = end.getZ() - start.getZ();
		final double dsq = dx * dx + dy * dy + dz * dz;
		// The limit is on squared length, so rays longer than 100000 blocks (100000 squared is
		// 1e10) are logged and skipped.
		if (dsq > 1e10) {
			Log.warn("rayTraceBlock: ray too long to trace safely ({0} blocks) → start=({1},{2},{3}) end=({4},{5},{6})",
					Math.sqrt(dsq),
					start.getX(), start.getY(), start.getZ(),
					end.getX(), end.getY(), end.getZ());
			return null;
		}

		final ServerLevel level = ((CraftWorld) world).getHandle();
		final Vec3 startPos = new Vec3(start.getX(), start.getY(), start.getZ());
		final Vec3 endPos = new Vec3(end.getX(), end.getY(), end.getZ());
		// Maps Bukkit fluid modes onto native clip modes; a null mode becomes a null native mode.
		final ClipContext.Fluid nmsFluidCollisionMode = fluidCollisionMode == null ? null : switch (fluidCollisionMode) {
			case ALWAYS -> ClipContext.Fluid.ANY;
			case SOURCE_ONLY -> ClipContext.Fluid.SOURCE_ONLY;
			case NEVER -> ClipContext.Fluid.NONE;
			default -> null;
		};
		// COLLIDER tests collision shapes, so blocks without collision are passed through; OUTLINE
		// tests outline shapes, which makes such blocks stop the ray.
		final HitResult nmsHitResult = level.clip(new ClipContext(
				startPos,
				endPos,
				ignorePassableBlocks ? ClipContext.Block.COLLIDER : ClipContext.Block.OUTLINE,
				nmsFluidCollisionMode,
				(net.minecraft.world.entity.Entity) null));
		// A miss, or a null result, is reported as null rather than as an empty result.
		if (nmsHitResult == null || nmsHitResult.getType() == HitResult.Type.MISS) return null;
		final Vec3 nmsHitPos = nmsHitResult.getLocation();
		final Vector hitPosition = new Vector(nmsHitPos.x, nmsHitPos.y, nmsHitPos.z);
		BlockFace hitBlockFace = null;
		// An entity hit returns the Bukkit entity with no block face.
		if (nmsHitResult.getType() == HitResult.Type.ENTITY) {
			final Entity hitEntity = ((EntityHitResult) nmsHitResult).getEntity().getBukkitEntity();
			return new RayTraceResult(hitPosition, hitEntity, (BlockFace) null);
		} else {
			Block hitBlock = null;
			BlockPos nmsBlockPos = null;
			if (nmsHitResult.getType() == HitResult.Type.BLOCK) {
				final BlockHitResult blockHitResult = (BlockHitResult) nmsHitResult;
				// The native hit direction is converted to a Bukkit BlockFace, and the hit
				// position is resolved to the Bukkit block below.
				hitBlockFace = CraftBlock.notchToBlockFace(blockHitResult.getDirection());
				nmsBlockPos = blockHitResult.getBlockPos();
			}
			if (nmsBlockPos != null && world != null) {
				hitBlock = world.getBlockAt(nmsBlockPos.getX(), nmsBlockPos.getY(), nmsBlockPos.getZ());
			}
			return new RayTraceResult(hitPosition, hitBlock, hitBlockFace);
		}
	}

	// Finds the nearest entity whose bounding box, expanded by raySize, is hit by the ray
	public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<org.bukkit.entity.Entity> filter) {
		// Null arguments and non-finite values throw immediately; a zero-length direction is
		// rejected, whereas a negative maxDistance just returns null.
		Validate.notNull(start, "Start location is null!");
		start.checkFinite();

		Validate.notNull(direction, "Direction is null!");
		direction.checkFinite();

		Validate.isTrue(direction.lengthSquared() > 0, "Direction's magnitude is 0!");

		if (maxDistance < 0.0) {
			return null;
		}

		Vector startPos = start.toVector();
		// The direction is scaled to the full ray length so the search box covers the whole ray:
		// start (0,0,0), direction (1,0,0), maxDistance 10 and raySize 0.5 give a box from
		// (-0.5,-0.5,-0.5) to (10.5,0.5,0.5).
		Vector dir = direction.clone().normalize().multiply(maxDistance);

		org.bukkit.util.BoundingBox aabb = org.bukkit.util.BoundingBox.of(startPos, startPos).expandDirectional(dir).expand(raySize);
		Collection<org.bukkit.entity.Entity> entities = start.getWorld().getNearbyEntities(aabb, filter);
		org.bukkit.entity.Entity nearestHitEntity = null;
		RayTraceResult nearestHitResult = null;
		double nearestDistanceSq = Double.MAX_VALUE;
		for (org.bukkit.entity.Entity entity : entities) {
			// Each entity's box is widened by raySize so the ray behaves as if it had thickness;
			// the hit with the smallest squared distance from the start wins.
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

		// The chosen hit is rebuilt with its entity attached, keeping the hit position and face.
		return nearestHitEntity == null ? null : new RayTraceResult(nearestHitResult.getHitPosition(), nearestHitEntity, nearestHitResult.getHitBlockFace()
		);
	}

	@Override
	public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, double raySize, Predicate<org.bukkit.entity.Entity> entityFilter, Predicate<Material> blockFilter) {
		// A near-zero direction or distance returns null instead of tracing.
		if (direction.lengthSquared() < 1e-5 || maxDistance <= 1e-5) {
			return null;
		}

		RayTraceResult blockRayTrace = null;
		// Calls the Bukkit world's own entity ray trace, not this class's rayTraceEntities.
		RayTraceResult entityRayTrace = start.getWorld().rayTraceEntities(start, direction, maxDistance, raySize, entityFilter);

		double distance = maxDistance;
		if (entityRayTrace != null && entityRayTrace.getHitEntity() != null) {
			// The block walk is cut off at the hit entity's location, its feet rather than the hit
			// point; a zero distance there falls back to the full maxDistance.
			distance = start.distance(entityRayTrace.getHitEntity().getLocation());
			if (distance == 0) {
				distance = maxDistance;
			}
		}

		// Walks whole blocks along the ray up to the ceiling of the distance, e.g. 4.2 becomes 5
		// blocks.
		BlockIterator bIterator = new BlockIterator(start.getWorld(), start.toVector(), direction, 0, (int) Math.ceil(distance));
		Block block = null;

		while (bIterator.hasNext()) {
			block = bIterator.next();

			// Empty blocks are skipped, and so are blocks whose material the filter accepts, so
			// the filter marks materials to pass through; it must be non-null.
			if (!block.isEmpty() && !blockFilter.test(block.getType())) {
				// Traces against the block's actual shape, with the given fluid handling; the
				// first block that yields a hit ends the walk.
				RayTraceResult res = block.rayTrace(start, direction, distance, fluidCollisionMode);
				if (res != null) {
					blockRayTrace = res;
					break;
				}
			}
		}

		// A block hit found before the entity distance takes precedence over the entity hit.
		if (entityRayTrace != null && entityRayTrace.getHitEntity() != null) {
			if (blockRayTrace != null)
				return blockRayTrace;

			return entityRayTrace;
		} else {
			if (blockRayTrace != null)
				return blockRayTrace;

			// An entity trace without an entity is reduced to a position-only result.
			if (entityRayTrace != null) {
				return new RayTraceResult(entityRayTrace.getHitPosition());
			}

			// With no hit at all, returns the point at maxDistance along the normalised direction,
			// e.g. start (0,64,0), direction (0,0,2) and maxDistance 5 give (0,64,5).
			return new RayTraceResult(start.toVector().add(direction.clone().normalize().multiply(maxDistance)));
		}
	}

	@Override
	public org.bukkit.entity.Entity spawnInvisibleArmorStand(Location location) {
		ServerLevel w = ((CraftWorld) location.getWorld()).getHandle();

		final ArmorStand nmsEntity = new ArmorStand(w, location.getX(), location.getY(), location.getZ());
		// absSnapTo applies yaw and pitch as well as position, which the constructor does not
		// take.
		nmsEntity.absSnapTo(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
		// Invisibility is set before addFreshEntity, so the stand enters the world already
		// invisible.
		nmsEntity.setInvisible(true);

		w.addFreshEntity(nmsEntity);
		return nmsEntity.getBukkitEntity();
	}

	@Override
	public PacketArmorStand.PacketArmorStandEntityRenderer createVirtualArmorStandRenderer(PacketArmorStand wrapper) {
		// Each factory below returns a new version-specific renderer for the given packet wrapper,
		// one per call.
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
