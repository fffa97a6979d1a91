package io.lumine.mythic.bukkit.listeners;

import io.lumine.mythic.bukkit.BukkitAdapter;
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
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

public class ChunkListeners extends ReloadableModule<MythicBukkit> implements Listener {

	public ChunkListeners(MythicBukkit plugin) {
		super(plugin);
	}
	
	@Override
	public void load(MythicBukkit plugin) {

		// Scan the chunk for mobs when it loads.
		if (ServerVersion.isAfter(MinecraftVersions.v1_17)) { 
			try {
				// This is 1.17 exclusive and might not work for the 1.16->1.17 update.
				Events.subscribe(EntitiesLoadEvent.class)
				.handler((event) -> scanChunk(event.getChunk()))
				.bindWith(this);
			} catch (Exception | Error ignored) {}
		} else {
			Events.subscribe(ChunkLoadEvent.class)
			.handler((event) -> scanChunk(event.getChunk()))
			.bindWith(this);
		}
		
		// Despawn mobs if flagged when the chunk is unloaded.
		if (ServerVersion.isAfter(MinecraftVersions.v1_17)) {
			try {
			// This is 1.17 exclusive and might not work for the 1.16->1.17 update.
			Events.subscribe(EntitiesUnloadEvent.class)
			.handler(this::unloadChunkEntities)
			.bindWith(this);
			} catch (Exception | Error ignored) {}
		} else {
			Events.subscribe(ChunkUnloadEvent.class)
			.handler(this::unloadChunkEntitiesOld)
			.bindWith(this);
		}

		// Despawn spawner when chunk is unloaded
		Events.subscribe(ChunkUnloadEvent.class)
		.handler(this::unloadChunk)
		.bindWith(this);
		
		// Handle each world that is being unloaded.
		Events.subscribe(WorldUnloadEvent.class)
		.handler(this::unloadWorld)
		.bindWith(this);

		// Delayed one tick so chunks already loaded before this module started are scanned too;
		// each runs on its region thread for Folia.
		Schedulers.sync().runLater(() -> {
			for (var world : Bukkit.getWorlds()) {
				var chunks = world.getLoadedChunks();
				for (var chunk : chunks) {
					// Chunk coordinates shifted left by 4 give block coordinates, e.g. chunk 3
					// starts at block 48.
					Schedulers.runOnRegion(new Location(world, (chunk.getX() << 4), 0d, (chunk.getZ() << 4)), () -> {
						scanChunk(chunk);
					});
				}
			}
		}, 1);
	}

	@Override
	public void unload() {}

	// Scan all chunk entities to determine if MythicMobs as loaded
	private void scanChunk(Chunk chunk) {
        // A chunk may unload before a delayed scan runs.
        if (!chunk.isLoaded()) return;
		var entityList = chunk.getEntities();
        if (entityList.length == 0) return;
        for (Entity chunkEntity : entityList) {
            if (chunkEntity instanceof Player) continue;

			// Runs before the mob check so any entity carrying an audience tag regains its
			// visibility.
			this.restoreAudienceVisibility(chunkEntity);

            // Chunk may hold multiple entities or other corrupted data
            // Pre-screen the entity to get a positive match.
            if (!chunkEntity.getPersistentDataContainer().has(MobKeys.TYPE, PersistentDataType.STRING)) continue;

            // If the despawn mode is different then it gets despawned but we only
            // want the despawning mobs to be despawned.
            if (chunkEntity.getPersistentDataContainer().has(MobKeys.DESPAWN_MODE, DataType.asEnum(DespawnMode.class)) && // If its missing we can't remove it, so be safe and keep it
                chunkEntity.getPersistentDataContainer().get(MobKeys.DESPAWN_MODE, DataType.asEnum(DespawnMode.class)).getDespawnsOnUnload()) {
                chunkEntity.remove();
                continue;
            }

			// Its possible it was not despawned properly so determine if this was checked out of the player tracked table
			// Will return nothing if the mob was properly despawned
			// Will return a registered mob if the mob was improperly despawned
			var registered = plugin.getMobManager().getActiveMob(chunkEntity.getUniqueId()).orElse(null);
			// A registered mob still pointing at this exact entity is already current; otherwise
			// it is rebound and its options reapplied.
			if (registered != null) {
					var tracked = registered.getEntity();
					if (tracked != null && tracked.getBukkitEntity() == chunkEntity) continue;

					registered.setEntity(BukkitAdapter.adapt(chunkEntity));
					if (registered.getType() != null) {
						registered.getType().applyMobOptions(registered, registered.getLevel());
						registered.getType().applyMobVolatileOptions(registered);
					}
			} else {
					// Try to load it
					Optional<ActiveMob> am = getPlugin().getMobManager().loadMythicMob(chunkEntity);
					// Entities tagged as mobs but unresolvable, or meant to despawn on unload, are
					// removed rather than left orphaned.
					if (am.isEmpty() || am.get().getType() == null || am.get().getDespawnMode().getDespawnsOnUnload()) {
							// Failed to load mob or despawns on unload
							chunkEntity.remove();
					}
			}
        }
    }

	/**
	 * Adds mobs back to the audience visibility table for units that would have previously had a set audience.
	 * @param chunkEntity the entity in a chunk that may have been in the table before unloading
	 */
	private void restoreAudienceVisibility(Entity chunkEntity) {
		final var pdc = chunkEntity.getPersistentDataContainer();
		if (!pdc.has(MobKeys.EXECUTION_AUDIENCE, DataType.UUID_ARRAY)) {
			return;
		}

		final UUID[] arr = pdc.get(MobKeys.EXECUTION_AUDIENCE, DataType.UUID_ARRAY);
		// Missing or unreadable data leaves the entity untracked.
		if (arr == null) {
			return;
		}

		this.getPlugin().getMobManager().registerAudienceTrackedEntity(chunkEntity.getUniqueId());
		this.getPlugin().getMobManager().applyAudienceVisibility(BukkitAdapter.adapt(chunkEntity), new HashSet<>(Arrays.asList(arr)));
	}

	private void unloadChunkEntities(EntitiesUnloadEvent e) {
		for (Entity chunkEntity : e.getEntities()) {
			if (chunkEntity == null)
				continue;
			if (!getPlugin().getMobManager().isActiveMob(chunkEntity.getUniqueId()))
				continue;

			ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(chunkEntity);
			if (am == null)
				continue;

				// The five tick delay lets a chunk that reloads right away keep its mob; a
				// still-valid entity is skipped. Folia needs the entity's own scheduler.
				if (ServerVersion.isFolia()) {
					Schedulers.of(chunkEntity).runLater(() -> {
					if (am.getEntity().isValid())
						return;

					if (am.getType() != null && !am.getDespawnMode().getDespawnsOnUnload()) {
						am.setUnloaded();
					} else {
						am.despawn();
					}
				}, 5);
				continue;
			}

			Schedulers.sync().runLater(() -> {
				if (am.getEntity().isValid())
					return;

				if (am.getType() != null && !am.getDespawnMode().getDespawnsOnUnload()) {
					am.setUnloaded();
				} else {
					am.despawn();
				}
			}, 5);
		}
	}

	private void unloadChunk(ChunkUnloadEvent e) {
		// Key format is world-chunkX-chunkZ, e.g. "world-3--2"; it must match how spawners are
		// indexed.
		var cS = e.getChunk().getWorld().getName() + "-" + e.getChunk().getX() + "-" + e.getChunk().getZ();
		var maybeSpawners = getPlugin().getSpawnerManager().getSpawnersByChunk(cS);

		if (maybeSpawners.isPresent()) {
			for (MythicSpawner ms : maybeSpawners.get()) ms.unloadSpawner();
		}
	}

	private void unloadChunkEntitiesOld(ChunkUnloadEvent e) {

		for (Entity ee : e.getChunk().getEntities()) {
			if (!(ee instanceof LivingEntity)) continue;
			if (!getPlugin().getMobManager().isActiveMob(ee.getUniqueId())) continue;
			  ActiveMob am = getPlugin().getMobManager().getMythicMobInstance((LivingEntity) ee);

			if (am == null) continue;
			// Only typed mobs flagged to despawn on unload are removed here; others are left
			// untouched.
			if (am.getType() == null || !am.getDespawnMode().getDespawnsOnUnload()) continue;
			if (ServerVersion.isFolia()) {
				Schedulers.of(ee).run(am::despawn);
			} else {
				am.despawn();
			}
		}

	}
	
	public void unloadWorld(WorldUnloadEvent e) {
		for (Entity ee : e.getWorld().getEntities()) {
			if (!getPlugin().getMobManager().isActiveMob(ee.getUniqueId())) continue;
			
			ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(ee);
			if (am == null) continue;
			
			// Unlike chunk unloads there is no delay, since the whole world is going away.
			if (am.getDespawnMode().getDespawnsOnUnload()) {
				if (ServerVersion.isFolia()) {
					Schedulers.of(ee).run(am::despawn);
					continue;
				}
				am.despawn();
			} else {
				am.setUnloaded();
			}
			
		}
	}
}
