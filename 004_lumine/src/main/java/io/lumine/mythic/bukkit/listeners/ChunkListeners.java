/*
 * Keeps tracked mobs in step with chunk and world loading. load picks entity events on versions
 * after 1.17 and chunk events otherwise. Each loaded chunk is scanned so that mob-tagged entities
 * are either linked back to an ActiveMob or removed, and unloading entities are despawned or
 * marked unloaded by their despawn mode. Chunk unloads also unload the spawners keyed to that
 * chunk, and world unloads sweep every active mob in the world. A delayed pass at load time scans
 * chunks that were already loaded.
 */
package io.lumine.mythic.bukkit.listeners;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.pdc.DataType;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.DespawnMode;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * This listener is our entity / chunk handler
 * It prevents entities with pdc from loading in chunks unless they're valid mythic mobs
 * <p/>
 * It also tracks mythic mobs on certain chunk events to ensure proper persistence
 */
public class ChunkListeners extends ReloadableModule<MythicBukkit> implements Listener {
    public ChunkListeners(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit mythicBukkit) {
        if (ServerVersion.isAfter(MinecraftVersions.v1_17)) {
            // Any Exception or Error raised while subscribing is swallowed, so if it fails no
            // entity-load scan is registered and loading carries on.
            try {
                Events.subscribe(EntitiesLoadEvent.class).handler(event -> {
                    scanChunk(event.getChunk());
                }).bindWith(this);
            } catch (Exception | Error e) {
            }
        } else {
            Events.subscribe(ChunkLoadEvent.class).handler(event -> {
                scanChunk(event.getChunk());
            }).bindWith(this);
        }

        if (ServerVersion.isAfter(MinecraftVersions.v1_17)) {
            try {
                Events.subscribe(EntitiesUnloadEvent.class).handler(this::unloadChunkEntities).bindWith(this);
            } catch (Exception | Error e) {
            }
        } else {
            // Otherwise unloading is handled at chunk unload through the older handler, which only
            // despawns and never marks mobs unloaded.
            Events.subscribe(ChunkUnloadEvent.class).handler(this::unloadChunkEntitiesOld).bindWith(this);
        }

        // Spawner and world unload handlers are registered on every version, whichever entity
        // handlers were chosen above.
        Events.subscribe(ChunkUnloadEvent.class).handler(this::unloadChunk).bindWith(this);
        Events.subscribe(WorldUnloadEvent.class).handler(this::unloadWorld).bindWith(this);

        // Scan all loaded chunks
        Schedulers.sync().runLater(() -> {
            // Runs one tick later on the main scheduler, covering chunks that were loaded before
            // these subscriptions existed and so fired no load event.
            for (World world : Bukkit.getWorlds())
                for (Chunk chunk : world.getLoadedChunks())
                    scanChunk(chunk);
        }, 1L);
    }

    @Override
    public void unload() {
        // Nothing to do here
    }

    /**
     * Scans a chunk for active mythic mobs or persistent mythic mobs
     * If it finds a persistent mythic mob that is not valid, it removes it
     *
     * @param chunk Chunk to scan
     */
    private void scanChunk(Chunk chunk) {
        // The delayed startup pass or a late event may reach a chunk that is no longer loaded;
        // such chunks are skipped.
        if (!chunk.isLoaded()) return;

        Entity[] entityList = chunk.getEntities();
        if (entityList.length == 0) return;

        for (Entity chunkEntity : entityList) {
            if (chunkEntity instanceof Player) {
                continue;
            }

            // Only entities whose PDC holds a mob type string are examined; all others are left
            // untouched.
            if (chunkEntity.getPersistentDataContainer().has(MobKeys.TYPE, PersistentDataType.STRING)) {
                // A stored despawn mode that despawns on unload means the mob is not meant to
                // outlive an unload, so it is removed before any lookup.
                if (chunkEntity.getPersistentDataContainer().has(MobKeys.DESPAWN_MODE, DataType.asEnum(DespawnMode.class))
                && chunkEntity.getPersistentDataContainer().get(MobKeys.DESPAWN_MODE, DataType.asEnum(DespawnMode.class)).getDespawnsOnUnload()) {
                    chunkEntity.remove();
                } else if (!this.plugin.getMobManager().isActiveMob(chunkEntity.getUniqueId())) {
                    Optional<ActiveMob> am = getPlugin().getMobManager().loadMythicMob(chunkEntity);
                    if (am.isEmpty() || am.get().getType() == null || am.get().getDespawnMode().getDespawnsOnUnload()) {
                        chunkEntity.remove();
                    }
                }
            }
        }
    }

    private void unloadChunkEntities(EntitiesUnloadEvent e) {
        for (Entity chunkEntity : e.getEntities()) {
            if (chunkEntity == null) continue;
            // Only entities the mob manager tracks as active are handled, and null entries in the
            // event list are skipped.
            if (getPlugin().getMobManager().isActiveMob(chunkEntity.getUniqueId())) {
                ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(chunkEntity);
                if (am != null) {
                    // Delay the unload check by a few ticks
                    if (ServerVersion.isFolia()) {
                        Schedulers.of(chunkEntity).runLater(() -> {
                            if (!am.getEntity().isValid()) {
                                if (am.getType() == null || am.getDespawnMode().getDespawnsOnUnload()) {
                                    am.despawn();
                                } else {
                                    am.setUnloaded();
                                }
                            }
                        }, 5L);
                    } else {
                        Schedulers.sync().runLater(() -> {
                            if (!am.getEntity().isValid()) {
                                if (am.getType() == null || am.getDespawnMode().getDespawnsOnUnload()) {
                                    am.despawn();
                                } else {
                                    am.setUnloaded();
                                }
                            }
                        }, 5L);
                    }
                }
            }
        }
    }

    private void unloadChunk(ChunkUnloadEvent e) {
        // Key is world-x-z; for example world "world" at chunk (3, -2) gives "world-3--2". Only
        // spawners stored under this exact string are found and unloaded.
        String cS = e.getChunk().getWorld().getName() + "-" + e.getChunk().getX() + "-" + e.getChunk().getZ();

        Optional<Collection<MythicSpawner>> maybeSpawners = getPlugin().getSpawnerManager().getSpawnersByChunk(cS);
        if (maybeSpawners.isPresent()) {
            for (MythicSpawner ms : maybeSpawners.get())
                ms.unloadSpawner();

        }
    }

    private void unloadChunkEntitiesOld(ChunkUnloadEvent e) {
        for (Entity ee : e.getChunk().getEntities()) {
            // Unlike the newer path this runs with no delay, checks living entities only, and
            // requires a non-null type before despawning.
            if ((ee instanceof LivingEntity) && getPlugin().getMobManager().isActiveMob(ee.getUniqueId())) {
                ActiveMob am = getPlugin().getMobManager().getMythicMobInstance((LivingEntity) ee);
                if (am != null && am.getType() != null && am.getDespawnMode().getDespawnsOnUnload()) {
                    // On Folia the despawn goes to the entity's scheduler; elsewhere it runs at
                    // once on the event thread.
                    if (ServerVersion.isFolia())
                        Schedulers.of(ee).run(() -> am.despawn());
                    else
                        am.despawn();
                }
            }
        }
    }

    public void unloadWorld(WorldUnloadEvent e) {
        // Every active mob in the unloading world is handled immediately: despawned if its mode
        // despawns on unload, otherwise marked unloaded.
        for (Entity ee : e.getWorld().getEntities()) {
            if (getPlugin().getMobManager().isActiveMob(ee.getUniqueId())) {
                ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(ee);
                if (am != null) {
                    if (am.getDespawnMode().getDespawnsOnUnload()) {
                        if (ServerVersion.isFolia())
                            Schedulers.of(ee).run(() -> am.despawn());
                        else
                            am.despawn();
                    } else {
                        am.setUnloaded();
                    }
                }
            }
        }
    }
}
