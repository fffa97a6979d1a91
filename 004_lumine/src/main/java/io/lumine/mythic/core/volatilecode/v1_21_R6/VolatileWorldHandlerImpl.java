/*
 * Answers world queries against this server version's Bukkit and server classes. A static block
 * picks reflective entity-getter accessors once per class load. The constructor then reads the
 * running server's biome and structure registries into four concurrent maps, two keyed by server
 * object and two by namespaced string, each pair sharing one wrapper per entry. Location lookups
 * turn block coordinates into a server position, ask the level for its biome or structures, and
 * map the results back through those maps. Ray tracing combines Bukkit's entity trace with a block
 * walk capped at the entity's distance.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6;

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
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.volatilecode.v1_21_R6.virtual.VirtualArmorStand;
import io.lumine.mythic.core.volatilecode.v1_21_R6.virtual.VirtualDisplayBlock;
import io.lumine.mythic.core.volatilecode.v1_21_R6.virtual.VirtualDisplayItem;
import io.lumine.mythic.core.volatilecode.v1_21_R6.virtual.VirtualFallingBlock;
import io.lumine.mythic.core.volatilecode.v1_21_R6.virtual.VirtualItem;
import io.lumine.mythic.core.volatilecode.v1_21_R6.virtual.VirtualTextDisplay;

import java.lang.reflect.Method;
import java.util.ArrayList;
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureBoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R6.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * World queries for this server version. Entity lists come from the Bukkit world; the level's
 * entity getter, found by reflection, is handed to the async goal scans. Biome and structure
 * wrappers are built once from the server registries at construction and looked up by NMS object
 * or by namespaced key.
 */
public class VolatileWorldHandlerImpl implements VolatileWorldHandler {

    /**
     * A public no-argument WorldServer accessor whose return type is a strict subtype of
     * LevelEntityGetter (a getter that may be read off the main thread), or null if the server
     * has none.
     */
    private static Method entityGetter;
    /**
     * The accessor returning the plain LevelEntityGetter, used when there is no specialised one.
     */
    private static Method plainEntityGetter;

    static {
        // getMethods returns public methods, inherited ones included, in no fixed order, so when
        // several accessors match one slot the one kept is simply the first the array yields.
        for (Method method : WorldServer.class.getMethods()) {
            // Only zero-argument methods qualify, because getEntityGetter invokes the chosen one
            // with no arguments; methods returning any other type are skipped.
            if (method.getParameterCount() != 0 || !LevelEntityGetter.class.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            // An exact LevelEntityGetter return fills the plain slot and any subtype fills the
            // specialised slot; each slot keeps its first match and ignores later ones.
            if (method.getReturnType() == LevelEntityGetter.class) {
                if (plainEntityGetter == null) {
                    plainEntityGetter = method;
                }
            } else if (entityGetter == null) {
                entityGetter = method;
            }
        }
    }

    /**
     * Filled only by the constructor and empty if the biome registry was missing; a concurrent map
     * rejects null keys, so lookups must pass a non-null object.
     */
    private final Map<net.minecraft.world.level.biome.BiomeBase, AbstractBiome> biomeMap = Maps.newConcurrentMap();
    /**
     * Holds the same wrappers as biomeMap, keyed by the string form of each registry entry's key,
     * which getBiome(String) matches after normalising its input.
     */
    private final Map<String, AbstractBiome> biomeLookup = Maps.newConcurrentMap();
    /**
     * Structure counterparts of the biome maps; both stay empty when either registry is missing,
     * since a missing biome registry returns before structures are read.
     */
    private final Map<Structure, AbstractStructure> structureMap = Maps.newConcurrentMap();
    private final Map<String, AbstractStructure> structureLookup = Maps.newConcurrentMap();

    public VolatileWorldHandlerImpl(VolatileCodeHandler handler) {
        // The registries are read from the server returned by MinecraftServer.getServer(), so the
        // server must already exist when this handler is built.
        MinecraftServer nmsServer = MinecraftServer.getServer();
        Optional<IRegistry<net.minecraft.world.level.biome.BiomeBase>> maybeBiomeRegistry = nmsServer.bg().a(Registries.aG);
        // A missing biome registry is logged and ends construction at once, leaving all four maps
        // empty, so key lookups and getBiome(location) then come back empty or null.
        if (maybeBiomeRegistry.isEmpty()) {
            MythicLogger.error("BiomeRegistry not found");
            return;
        }
        IRegistry<BiomeBase> biomeRegistry = maybeBiomeRegistry.get();
        // Each registry entry yields one wrapper carrying its id from the registry, its key string
        // and the registry's b(...) result for that key.
        biomeRegistry.k().forEach(entry -> {
            String key = entry.getKey().a().toString();
            int id = biomeRegistry.a(entry.getValue());
            BiomeBase biome = entry.getValue();
            VolatileBiomeImpl volatileBiome = new VolatileBiomeImpl(this, id, key, biomeRegistry.b(entry.getKey()));

            // The same wrapper goes into both maps, so a lookup by object and a lookup by key
            // return the same instance.
            biomeMap.put(biome, volatileBiome);
            biomeLookup.put(key, volatileBiome);
        });

        Optional<IRegistry<Structure>> maybeStructureRegistry = nmsServer.bg().a(Registries.be);
        // Checked after the biome maps are filled, so a missing structure registry still leaves
        // biome lookups working.
        if (maybeStructureRegistry.isEmpty()) {
            MythicLogger.error("StructureRegistry not found");
            return;
        }
        IRegistry<Structure> structureRegistry = maybeStructureRegistry.get();
        structureRegistry.k().forEach(entry -> {
            String key = entry.getKey().a().toString();
            int id = structureRegistry.a(entry.getValue());
            Structure structure = entry.getValue();
            // Unlike the biome wrapper, the structure wrapper also receives the Structure object
            // itself.
            VolatileStructureImpl volatileStructure = new VolatileStructureImpl(this, id, key, structureRegistry.b(entry.getKey()), structure);

            structureMap.put(structure, volatileStructure);
            structureLookup.put(key, volatileStructure);
        });
    }

    /**
     * True only when the static scan found a specialised entity getter.
     */
    public static boolean hasAsyncEntityGetter() {
        return entityGetter != null;
    }

    /**
     * The level's specialised entity getter, or its plain one when there is none. Null when
     * neither accessor exists or the reflective call fails, so callers must check for null.
     */
    @SuppressWarnings("unchecked")
    public static LevelEntityGetter<Entity> getEntityGetter(WorldServer level) {
        Method getter = entityGetter != null ? entityGetter : plainEntityGetter;
        if (getter == null) {
            return null;
        }
        try {
            // The argument-free invoke matches the scan's zero-parameter filter; the cast is
            // unchecked, so the getter's entity type is not verified here.
            return (LevelEntityGetter<Entity>) getter.invoke(level);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public void playSoundAtLocation(AbstractLocation location, String sound, float volume, float pitch, double radius) {
        // Plays through the Bukkit world of the adapted location, with the sound name passed on as
        // given.
        Location l = BukkitAdapter.adapt(location);
        l.getWorld().playSound(l, sound, volume, pitch);
    }

    @Override
    public Collection<AbstractEntity> getEntities(AbstractWorld world) {
        // Each call builds a new list of adapted entities that callers may change without
        // affecting the world; a world with no entities yields an empty list.
        List<AbstractEntity> ret = new ArrayList<>();
        for (org.bukkit.entity.Entity entity : BukkitAdapter.adapt(world).getEntities()) {
            ret.add(BukkitAdapter.adapt(entity));
        }
        return ret;
    }

    @Override
    public Collection<AbstractEntity> getLivingEntities(AbstractWorld world) {
        // Same pattern, limited to the living entities Bukkit reports.
        List<AbstractEntity> ret = new ArrayList<>();
        for (LivingEntity entity : BukkitAdapter.adapt(world).getLivingEntities()) {
            ret.add(BukkitAdapter.adapt(entity));
        }
        return ret;
    }

    @Override
    public Collection<AbstractPlayer> getPlayers(AbstractWorld world) {
        // Same pattern for the world's players.
        List<AbstractPlayer> ret = new ArrayList<>();
        for (Player player : BukkitAdapter.adapt(world).getPlayers()) {
            ret.add(BukkitAdapter.adapt(player));
        }
        return ret;
    }

    @Override
    public Collection<AbstractBiome> getBiomes() {
        // A read-only view over the map's values, not a copy; each registry entry appears once
        // because each wrapper is stored under one object key.
        return Collections.unmodifiableCollection(this.biomeMap.values());
    }

    @Override
    public Optional<AbstractBiome> getBiome(String key) {
        // A bare name gets the minecraft namespace and is then lower-cased, so "Plains" becomes
        // "minecraft:Plains" and then "minecraft:plains"; a null key throws from contains.
        if (!key.contains(":")) {
            key = "minecraft:" + key;
        }
        key = key.toLowerCase();
        return Optional.ofNullable(this.biomeLookup.getOrDefault(key, null));
    }

    @Override
    public AbstractBiome getBiome(AbstractLocation target) {
        Location location = BukkitAdapter.adapt(target);

        // The server position is built from the target's block coordinates; the adapted Location
        // is used only for its world.
        BlockPosition blockPosition = new BlockPosition(target.getBlockX(), target.getBlockY(), target.getBlockZ());
        CraftWorld bukkitWorld = (CraftWorld) location.getWorld();
        net.minecraft.server.level.WorldServer server = bukkitWorld.getHandle();

        Holder<BiomeBase> biome = server.H_().a(blockPosition);

        // The wrapper is found by the server biome object the holder yields; a biome not
        // registered at construction gives null.
        return this.biomeMap.getOrDefault(biome.a(), null);
    }

    @Override
    public Collection<AbstractStructure> getStructures() {
        return Collections.unmodifiableCollection(this.structureMap.values());
    }

    @Override
    public Optional<AbstractStructure> getStructure(String key) {
        // Normalised as in getBiome(String): "Village_Plains" becomes "minecraft:village_plains".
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

        // Only structures in this key set are considered, and each is kept only if one of its
        // pieces passes the box test below.
        Set<Structure> structures = server.b().b(blockPosition).keySet();
        List<AbstractStructure> ret = Lists.newArrayList();
        for (Structure struct : structures) {
            StructureStart start = server.b().a(blockPosition, struct);
            // Pieces are scanned in order and the first whose box accepts the position adds the
            // structure; the break keeps each structure from being added twice.
            for (StructurePiece piece : start.i()) {
                StructureBoundingBox bb = piece.f();
                if (bb.b(blockPosition)) {
                    ret.add(this.structureMap.get(struct));
                    break;
                }
            }
        }
        // A new list, empty when no structure qualifies.
        return ret;
    }

    /**
     * The regional difficulty of the block at the location, as the level computes it.
     */
    @Override
    public float getDifficultyScale(AbstractLocation location) {
        // Fractional coordinates are dropped to the block, so every point in one block gives the
        // same value.
        BlockPosition pos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        WorldServer level = ((CraftWorld) BukkitAdapter.adapt(location.getWorld())).getHandle();
        return level.d_(pos).b();
    }

    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, double raySize, Predicate<org.bukkit.entity.Entity> entityFilter, Predicate<Material> blockFilter) {
        // A direction shorter than about 0.003 (squared length under 0.00001) or a distance of at
        // most 0.00001 gives null without tracing.
        if (direction.lengthSquared() < 0.00001 || maxDistance <= 0.00001) {
            return null;
        }

        RayTraceResult blockRayTrace = null;
        // The entity trace runs first because its hit shortens the block walk below.
        RayTraceResult entityRayTrace = start.getWorld().rayTraceEntities(start, direction, maxDistance, raySize, entityFilter);

        double distance;
        if (entityRayTrace == null || entityRayTrace.getHitEntity() == null) {
            distance = maxDistance;
        } else {
            // Measured to the hit entity's location, not to the hit point; an entity standing 4.3
            // away caps the block walk at ceil(4.3) = 5.
            distance = start.distance(entityRayTrace.getHitEntity().getLocation());
            if (distance == 0.0) distance = maxDistance; // Unlikely chance
        }

        // Rounding up ensures the block holding the entity is still visited.
        BlockIterator bIterator = new BlockIterator(start.getWorld(), start.toVector(), direction, 0.0, (int) Math.ceil(distance));
        Block block = null;
        while (bIterator.hasNext()) {
            block = bIterator.next();
            // Empty blocks and blocks whose type the filter accepts are skipped, so the filter
            // names materials to pass through, not to hit.
            if (block.isEmpty() || blockFilter.test(block.getType())) {
                continue;
            }
            // The exact trace against the block is still limited to distance; a block whose shape
            // the ray misses is passed over and the walk continues.
            RayTraceResult res = block.rayTrace(start, direction, distance, fluidCollisionMode);
            if (res != null) {
                blockRayTrace = res;
                break;
            }
        }

        // A block hit wins over an entity hit, since the block was found within the entity's
        // distance; with no entity hit, a block hit is returned.
        if (entityRayTrace != null && entityRayTrace.getHitEntity() != null) {
            if (blockRayTrace != null) {
                return blockRayTrace;
            } else {
                return entityRayTrace;
            }
        } else if (blockRayTrace != null) {
            return blockRayTrace;
        } else if (entityRayTrace != null) {
            // An entity result without a hit entity is reduced to its hit position alone.
            return new RayTraceResult(entityRayTrace.getHitPosition());
        } else {
            // With nothing hit, the result is the point maxDistance along the normalised
            // direction, e.g. start (0,0,0), direction (2,0,0) and maxDistance 10 give (10,0,0);
            // the clone leaves the caller's vector unchanged.
            return new RayTraceResult(start.toVector().add(direction.clone().normalize().multiply(maxDistance)));
        }
    }

    /**
     * The stand is made invisible before it is added to the world, so it is never shown visible.
     */
    @Override
    public org.bukkit.entity.Entity spawnInvisibleArmorStand(Location location) {
        return location.getWorld().spawn(location, ArmorStand.class, stand -> stand.setVisible(false));
    }

    /**
     * Each factory call returns a new renderer bound to the given wrapper; nothing is cached here.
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
