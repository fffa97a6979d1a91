/*
 * Keeps the loaded mob types in a name-keyed map and the spawned mobs in a registry keyed by
 * entity UUID, and ties the two together across reloads, chunk loads and deaths. A load builds a
 * fresh type map from the pack Mobs files and swaps it in. It then derives the vanilla overrides
 * and totems from that map and points existing active mobs at the new types. Spawning looks up a
 * type by name and delegates to it, while entities are recognized again from tags in their
 * persistent data container, which saveCachedActiveMobs writes and loadMythicMob reads back. A
 * high-priority death listener runs death skills and loot, then removes the mob from the registry
 * and the audience map.
 */
package io.lumine.mythic.core.mobs;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.MobManager;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.LootBag;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.tracker.DamageRecord;
import io.lumine.mythic.core.mobs.tracker.DamageRecordManager;
import io.lumine.mythic.core.mobs.totems.TotemExecutor;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.skills.SkillTriggers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Holds the mob types loaded from the Mobs files of the packs and the active mobs spawned from
 * them, and spawns mobs by name.
 */
public class MobExecutor extends ReloadableModule<MythicBukkit> implements MobManager {

    /**
     * Not final because loadMobs assigns a whole new map once every file is read, so lookups made
     * during a reload see the previous complete set rather than a half-filled one.
     */
    private Map<String, MythicMob> mobTypes = Maps.newConcurrentMap();
    /**
     * Keyed by the upper-cased internal name of each loaded type whose name is also a vanilla
     * entity type; rebuilt on every load.
     */
    @Getter private final Map<String, MythicMob> vanillaTypes = Maps.newConcurrentMap();
    @Getter private final Map<String, MythicMob> mobStacks = Maps.newConcurrentMap();
    private final MobRegistry mobRegistry = new MobRegistry();
    /**
     * UUIDs that ScanWorld passes over.
     */
    private final Set<UUID> ignoredEntities = Sets.newConcurrentHashSet();
    private final Set<UUID> audienceTrackedEntities = Sets.newConcurrentHashSet();
    /**
     * Mob UUID to the UUIDs of the players allowed to see it; an entry goes away when the audience
     * is reset to null or the mob is unregistered.
     */
    private final Map<UUID, Set<UUID>> mobAudiences = Maps.newConcurrentMap();
    @Getter private final DamageRecordManager damageRecordManager;
    @Getter private final TotemExecutor totemManager;
    @Getter private final EggExecutor eggManager;

    public MobExecutor(MythicBukkit plugin) {
        super(plugin, false);
        this.damageRecordManager = new DamageRecordManager(plugin);
        this.totemManager = new TotemExecutor(plugin, this);
        this.eggManager = new EggExecutor(plugin, this);

        // A Mythic mob that dies runs its DEATH skills, drops its loot and is forgotten.
        Events.subscribe(EntityDeathEvent.class, EventPriority.HIGH)
                .filter(event -> mobRegistry.isActiveMob(event.getEntity().getUniqueId()))
                .handler(this::handleMobDeath);
    }

    /**
     * The isDead check plus setDead at the end make a second death event for the same mob return
     * early, so DEATH skills and loot run at most once.
     */
    private void handleMobDeath(EntityDeathEvent event) {
        final ActiveMob am = mobRegistry.get(event.getEntity().getUniqueId());
        if (am == null || am.isDead()) {
            return;
        }
        final LivingEntity killer = getPlugin().getDropManager().getKiller(event);
        // Skills and drop metadata get a null killer when there is none, for example for
        // environmental deaths.
        final AbstractEntity aKiller = killer == null ? null : BukkitAdapter.adapt(killer);
        am.executeSkills(SkillTriggers.DEATH, aKiller);

        final MobType type = am.getType();
        if (type != null) {
            // Killed by another mob, a mob that prevents mob kill drops drops nothing.
            final boolean mobKill = Boolean.TRUE.equals(type.getPreventMobKillDrops()) && killer != null && !(killer instanceof Player);
            // Boolean.TRUE.equals treats an unset option as false. Example: with
            // PreventMobKillDrops set and a zombie as killer, mobKill is true, so vanilla drops
            // and experience are cleared; with a player killer they are cleared only if
            // PreventOtherDrops is set.
            if (mobKill || Boolean.TRUE.equals(type.getPreventOtherDrops())) {
                event.getDrops().clear();
                event.setDroppedExp(0);
            }
            // The custom drop table is skipped for mob kills, so a mob-killed mob with
            // PreventMobKillDrops ends with no drops at all.
            if (!mobKill && type.getDropTable() != null && type.getDropTable().hasDrops()) {
                final DropMetadataImpl meta = new DropMetadataImpl(am, aKiller, am.getLevel());
                final LootBag bag = type.getDropTable().generate(meta);
                getPlugin().getDropManager().handleEntityLootDrops(event, bag, meta, am);
            }
        }
        // Marked dead before unregistering; unregistering also drops any audience entry for the
        // mob.
        am.setDead();
        unregisterActiveMob(am);
    }

    @Override
    public void load(MythicBukkit plugin) {
        loadMobs();
    }

    @Override
    public void unload() {
        // Only type maps are cleared; the active mob registry keeps its entries.
        this.mobTypes.clear();
        this.vanillaTypes.clear();
        this.mobStacks.clear();
    }

    public void queueSecondPass(Runnable r) {
        getPlugin().getClock().queueSecondPass(r);
    }

    /* ---------------------------------------------------------------- types */

    /**
     * Reads every Mobs file of every pack. A type whose name is a vanilla entity type overrides
     * that vanilla mob.
     */
    public void loadMobs() {
        MythicLogger.log("Loading Mobs...");
        final Map<String, MythicMob> next = Maps.newConcurrentMap();
        // Cleared up front and refilled only after the new type map is in place, since it is
        // derived from that map.
        this.vanillaTypes.clear();

        // Every file shares one target map, so when two files define the same name the one read
        // first wins and the other is logged and skipped.
        for (PackExecutor.ConfigFile configFile : getPlugin().getPackManager().getConfigFiles(ConfigFileType.MOB)) {
            loadMobFile(configFile.pack(), configFile.file(), next);
        }
        this.mobTypes = next;

        for (MythicMob type : next.values()) {
            // A type whose name resolves as a vanilla entity type is stored under its upper-cased
            // name, e.g. a type named Zombie under ZOMBIE.
            if (io.lumine.mythic.api.mobs.entities.MythicEntityType.get(type.getInternalName()) != null) {
                vanillaTypes.put(type.getInternalName().toUpperCase(Locale.ROOT), type);
            }
        }

        // Totems are rebuilt from scratch, only from MobType instances that carry a totem config.
        totemManager.unload();
        for (MythicMob type : next.values()) {
            if (type instanceof MobType mobType && mobType.getTotemConfig() != null) {
                totemManager.registerTotem(mobType);
            }
        }

        // Active mobs are pointed at the types of the new load.
        for (ActiveMob am : mobRegistry.values()) {
            // Runs last so each active mob rebinds to a type from the finished new map.
            am.remountType();
        }
    }

    /**
     * Each top-level key of the file is one mob. A node that throws while being built is logged
     * and skipped without stopping the rest of the file.
     */
    private void loadMobFile(Pack pack, File file, Map<String, MythicMob> into) {
        final MythicConfigImpl fileConfig = new MythicConfigImpl(file);
        for (String node : fileConfig.getKeys()) {
            if (into.containsKey(node)) {
                MythicLogger.error("Mob {0} in {1} is already defined; skipped", node, file.getName());
                continue;
            }
            try {
                final MythicConfig config = fileConfig.getNestedConfig(node);
                final MobType type = new MobType(this, pack, file, node, config);
                into.put(node, type);
            } catch (Exception ex) {
                MythicLogger.error("Error loading mob {0}: {1}", node, ex.getMessage());
                MythicLogger.handleMinorError(ex);
            }
        }
    }

    /**
     * Goes into the current map only; the next loadMobs builds a new map from the files, so a mob
     * registered only here is gone after it.
     */
    public void registerMob(String name, MythicMob type) {
        this.mobTypes.put(name, type);
    }

    public void deleteMob(MythicMob type) {
        this.mobTypes.remove(type.getInternalName());
        // Besides forgetting the type, this removes its node from the config file on disk and
        // saves.
        type.getConfig().deleteNodeAndSave();
    }

    @Override
    public Optional<MythicMob> getMythicMob(String name) {
        // Needed because the concurrent map rejects null keys and would throw instead of returning
        // nothing.
        if (name == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(mobTypes.get(name));
    }

    @Override
    public Collection<MythicMob> getMobTypes() {
        // A read-only view of the map current at call time; after a reload swaps the map, an
        // earlier view still shows the old types.
        return Collections.unmodifiableCollection(mobTypes.values());
    }

    @Override
    public Collection<String> getMobNames() {
        return Collections.unmodifiableCollection(mobTypes.keySet());
    }

    /**
     * Changes the given list in place and also returns it; a null or empty filter leaves it
     * untouched.
     */
    public List<MobType> filterMobs(List<MobType> mobs, String filterText) {
        if (filterText == null || filterText.isEmpty()) {
            return mobs;
        }
        final String filter = filterText.toUpperCase(Locale.ROOT);
        // Matching ignores case and looks at both names. Example: filter zom becomes ZOM, so a mob
        // named ZombieKing stays, while one named Skeleton stays only if its display name contains
        // ZOM.
        mobs.removeIf(mob -> !mob.getInternalName().toUpperCase(Locale.ROOT).contains(filter)
                && (mob.getDisplayName() == null || !mob.getDisplayName().get().toUpperCase(Locale.ROOT).contains(filter)));
        return mobs;
    }

    /* ---------------------------------------------------------------- spawning */

    /**
     * Spawns a mob of the named type at level 1; null when there is no such type.
     */
    public ActiveMob spawnMob(String name, AbstractLocation location) {
        return spawnMob(name, location, 1D);
    }

    public ActiveMob spawnMob(String name, AbstractLocation location, double level) {
        return spawnMob(name, location, SpawnReason.OTHER, level);
    }

    /**
     * A missing type is logged and yields null rather than an exception.
     */
    public ActiveMob spawnMob(String name, AbstractLocation location, SpawnReason reason, double level) {
        final Optional<MythicMob> type = getMythicMob(name);
        if (type.isEmpty()) {
            MythicLogger.error("Cannot spawn mob: no mob type named {0}", name);
            return null;
        }
        return type.get().spawn(location, level, reason);
    }

    public ActiveMob spawnMob(String name, Location location) {
        // Adapts the Bukkit location and spawns at level 1.
        return spawnMob(name, BukkitAdapter.adapt(location));
    }

    /* ---------------------------------------------------------------- active mobs */

    public void registerActiveMob(ActiveMob am) {
        // Keyed by entity UUID; registering a second mob with the same UUID replaces the first.
        mobRegistry.put(am.getUniqueId(), am);
    }

    public void unregisterActiveMob(ActiveMob am) {
        mobRegistry.removeMob(am.getUniqueId());
        mobAudiences.remove(am.getUniqueId());
    }

    public void setActiveMobInactive(UUID uuid) {
        mobRegistry.setInactive(uuid);
    }

    @Override
    public Collection<ActiveMob> getActiveMobs() {
        return mobRegistry.values();
    }

    public Collection<ActiveMob> getMobsInCombat() {
        // Returns a new list, so the caller may keep or change it without touching the registry.
        return mobRegistry.values().stream()
                .filter(am -> am.hasThreatTable() && am.getThreatTable().inCombat())
                .collect(Collectors.toList());
    }

    @Override
    public Optional<ActiveMob> getActiveMob(UUID uuid) {
        // Null-guarded before the registry is consulted.
        return uuid == null ? Optional.empty() : mobRegistry.getActiveMob(uuid);
    }

    @Override
    public ActiveMob getMythicMobInstance(AbstractEntity entity) {
        return entity == null ? null : mobRegistry.get(entity.getUniqueId());
    }

    public ActiveMob getMythicMobInstance(Entity entity) {
        return entity == null ? null : mobRegistry.get(entity.getUniqueId());
    }

    public ActiveMob getMythicMobInstance(LivingEntity entity) {
        return getMythicMobInstance((Entity) entity);
    }

    @Override
    public boolean isActiveMob(UUID uuid) {
        return uuid != null && mobRegistry.isActiveMob(uuid);
    }

    @Override
    public boolean isActiveMob(AbstractEntity entity) {
        return entity != null && isActiveMob(entity.getUniqueId());
    }

    public boolean isMythicMob(AbstractEntity entity) {
        // Converts to the Bukkit entity so the tag check below also applies.
        return entity != null && isMythicMob(BukkitAdapter.adapt(entity));
    }

    /**
     * Whether the entity was spawned as a Mythic mob, active or not (it carries the type tag).
     */
    public boolean isMythicMob(Entity entity) {
        return entity != null && (mobRegistry.isActiveMob(entity.getUniqueId())
                || entity.getPersistentDataContainer().has(MobKeys.TYPE, PersistentDataType.STRING));
    }

    public boolean isLoadedMob(AbstractEntity entity) {
        // Same as isActiveMob; the entity has to be in the registry.
        return isActiveMob(entity);
    }

    /**
     * Prefers the live registry entry and falls back to the type tag on the entity, which covers
     * tagged entities not yet made active again.
     */
    public Optional<String> getMythicType(AbstractEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        final ActiveMob am = getMythicMobInstance(entity);
        if (am != null) {
            return Optional.of(am.getMobType());
        }
        final Entity bukkit = BukkitAdapter.adapt(entity);
        return Optional.ofNullable(bukkit.getPersistentDataContainer().get(MobKeys.TYPE, PersistentDataType.STRING));
    }

    public DamageRecord getDamageRecord(UUID entity) {
        return damageRecordManager.getRecord(entity);
    }

    /**
     * Makes an active mob again of an entity that was spawned as a Mythic mob (for example when its
     * chunk loads); empty when the entity is no Mythic mob or its type no longer exists.
     */
    public Optional<ActiveMob> loadMythicMob(Entity entity) {
        // An entity already in the registry is only marked loaded and returned as is; no new
        // ActiveMob is made.
        if (entity == null) {
            return Optional.empty();
        }
        final Optional<ActiveMob> existing = mobRegistry.getActiveMob(entity.getUniqueId());
        if (existing.isPresent()) {
            existing.get().setLoaded();
            return existing;
        }
        final PersistentDataContainer pdc = entity.getPersistentDataContainer();
        final String typeName = pdc.get(MobKeys.TYPE, PersistentDataType.STRING);
        if (typeName == null) {
            return Optional.empty();
        }
        final Optional<MythicMob> type = getMythicMob(typeName);
        // Only MobType types can be rebuilt from tags; a name that now maps to another
        // implementation, or to nothing, yields empty.
        if (type.isEmpty() || !(type.get() instanceof MobType mobType)) {
            return Optional.empty();
        }
        final Double level = pdc.get(MobKeys.LEVEL, PersistentDataType.DOUBLE);
        // An entity without a level tag comes back at level 1.
        final ActiveMob am = new ActiveMob(entity.getUniqueId(), BukkitAdapter.adapt(entity), mobType, level == null ? 1D : level);
        final String stance = pdc.get(MobKeys.STANCE, PersistentDataType.STRING);
        if (stance != null) {
            am.setStance(stance);
        }
        final String faction = pdc.get(MobKeys.FACTION, PersistentDataType.STRING);
        if (faction != null) {
            am.setFaction(faction);
        }
        final String spawner = pdc.get(MobKeys.SPAWNER, PersistentDataType.STRING);
        if (spawner != null) {
            // The spawner is looked up again by the name stored on the entity.
            am.setSpawner(getPlugin().getSpawnerManager().getSpawnerByName(spawner));
        }
        registerActiveMob(am);
        return Optional.of(am);
    }

    /**
     * Looks at every entity of every loaded world and makes active mobs of the Mythic mobs among
     * them.
     */
    public void ScanWorld() {
        // Players and ignored UUIDs are skipped; any other entity is handed to loadMythicMob,
        // which returns empty for untagged ones.
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Player || isIgnoredEntity(entity.getUniqueId())) {
                    continue;
                }
                loadMythicMob(entity);
            }
        }
    }

    /**
     * Writes the state of the active mobs that are saved with their entity onto the entities.
     */
    public void saveCachedActiveMobs() {
        for (ActiveMob am : mobRegistry.values()) {
            // Dead mobs and mobs without an entity are not written.
            if (am.getEntity() == null || am.isDead()) {
                continue;
            }
            final Entity entity = BukkitAdapter.adapt(am.getEntity());
            if (entity == null) {
                continue;
            }
            final PersistentDataContainer pdc = entity.getPersistentDataContainer();
            // Type and level are always written; a null stance or faction leaves any earlier tag
            // of that kind in place.
            pdc.set(MobKeys.TYPE, PersistentDataType.STRING, am.getMobType());
            pdc.set(MobKeys.LEVEL, PersistentDataType.DOUBLE, am.getLevel());
            if (am.getStance() != null) {
                pdc.set(MobKeys.STANCE, PersistentDataType.STRING, am.getStance());
            }
            if (am.getFaction() != null) {
                pdc.set(MobKeys.FACTION, PersistentDataType.STRING, am.getFaction());
            }
        }
    }

    public void despawnAllMobs() {
        // Tags are written first so that mobs left in the world can be rebuilt by loadMythicMob
        // later.
        saveCachedActiveMobs();
        // Iterates a copy so the loop is unaffected by registry changes made while despawning or
        // unloading.
        for (ActiveMob am : new ArrayList<>(mobRegistry.values())) {
            // Mobs whose despawn mode says so are removed from the world; the rest stay and are
            // only marked unloaded.
            if (am.getDespawnMode().getDespawnsOnUnload()) {
                am.despawn();
            } else {
                am.setUnloaded();
            }
        }
        mobRegistry.close();
    }

    /* ---------------------------------------------------------------- ignored entities, audience */

    public void ignoreEntity(UUID uuid) {
        ignoredEntities.add(uuid);
    }

    public void unignoreEntity(UUID uuid) {
        ignoredEntities.remove(uuid);
    }

    public boolean isIgnoredEntity(UUID uuid) {
        // Null-safe, unlike the add and remove methods above.
        return uuid != null && ignoredEntities.contains(uuid);
    }

    public void registerAudienceTrackedEntity(UUID uuid) {
        audienceTrackedEntities.add(uuid);
    }

    /**
     * Limits who sees the mob to the given players; null shows it to everyone again.
     */
    public void applyMobAudience(ActiveMob am, Set<UUID> audience) {
        // A null mob does nothing. The given set is stored as it is, both on the mob and in the
        // audience map.
        if (am == null) {
            return;
        }
        am.setExecutionAudience(audience);
        if (audience == null) {
            mobAudiences.remove(am.getUniqueId());
        } else {
            mobAudiences.put(am.getUniqueId(), audience);
            registerAudienceTrackedEntity(am.getUniqueId());
        }
        if (am.getEntity() != null) {
            // Visibility is applied now only if the mob currently has an entity.
            applyAudienceVisibility(am.getEntity(), audience);
        }
    }

    public void applyAudienceVisibility(AbstractEntity entity, Set<UUID> audience) {
        final Entity bukkit = BukkitAdapter.adapt(entity);
        if (bukkit == null) {
            return;
        }
        // Covers the players online at this moment; each is shown or hidden by membership, and a
        // null audience shows the mob to everyone.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (audience == null || audience.contains(player.getUniqueId())) {
                player.showEntity(getPlugin(), bukkit);
            } else {
                player.hideEntity(getPlugin(), bukkit);
            }
        }
    }

    /* ---------------------------------------------------------------- locations */

    public static AbstractLocation findSafeSpawnLocation(AbstractLocation location, int radius, int yRadius, int height) {
        return findSafeSpawnLocation(location, radius, yRadius, height, false, false);
    }

    public static AbstractLocation findSafeSpawnLocation(AbstractLocation location, int radius, double yRadius, int height, boolean yUpOnly, boolean onSurface) {
        // Rounds the vertical radius, e.g. 2.4 becomes 2 and 2.5 becomes 3.
        return findSafeSpawnLocation(location, radius, (int) Math.round(yRadius), height, yUpOnly, onSurface);
    }

    /**
     * A random location within radius (and yRadius up, or up and down) of the given one where a
     * mob of the given height fits: free blocks for its height, and with onSurface solid ground
     * below. After 16 failed tries the given location is returned.
     */
    public static AbstractLocation findSafeSpawnLocation(AbstractLocation location, int radius, int yRadius, int height, boolean yUpOnly, boolean onSurface) {
        // With no horizontal or vertical spread there is nothing to randomize, so the location is
        // returned unchanged.
        if (radius <= 0 && yRadius <= 0) {
            return location;
        }
        final ThreadLocalRandom random = ThreadLocalRandom.current();
        final Location base = BukkitAdapter.adapt(location);
        for (int attempt = 0; attempt < 16; attempt++) {
            // nextInt's upper bound is exclusive, so radius 3 gives offsets from -3 to 3
            // inclusive.
            final int dx = radius > 0 ? random.nextInt(-radius, radius + 1) : 0;
            final int dz = radius > 0 ? random.nextInt(-radius, radius + 1) : 0;
            // With yUpOnly the offset ranges from 0 to yRadius, so the spot is never below the
            // start.
            final int dy = yRadius > 0 ? (yUpOnly ? random.nextInt(0, yRadius + 1) : random.nextInt(-yRadius, yRadius + 1)) : 0;
            // Cloned so every attempt starts again from the unmodified base.
            final Location candidate = base.clone().add(dx, dy, dz);
            if (onSurface) {
                int steps = 0;
                // Moves the candidate down one block at a time until the block beneath is solid,
                // for at most 16 steps, and never below the world's minimum height. Example: 5
                // blocks of air above the ground, so 5 steps down.
                while (steps++ < 16 && !candidate.getBlock().getRelative(0, -1, 0).getType().isSolid() && candidate.getBlockY() > candidate.getWorld().getMinHeight()) {
                    candidate.add(0, -1, 0);
                }
            }
            if (fits(candidate, height)) {
                return BukkitAdapter.adapt(candidate);
            }
        }
        // After 16 failed attempts the original location object comes back, without any fit check.
        return location;
    }

    private static boolean fits(Location location, int height) {
        final Block block = location.getBlock();
        // A height of zero or less is treated as 1. Example: height 2 needs the candidate block
        // and the block above it to be non-solid.
        for (int i = 0; i < Math.max(1, height); i++) {
            if (block.getRelative(0, i, 0).getType().isSolid()) {
                return false;
            }
        }
        return true;
    }
}
