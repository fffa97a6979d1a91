/*
 * Tracks mobs by entity UUID in a concurrent map, treating entries whose type is null as stale:
 * each lookup removes such an entry and reports it as absent. Writers put or remove entries
 * directly, values exposes the live map view, and close prunes entries before unloading the
 * variables of those kept.
 */
package io.lumine.mythic.core.mobs;

import com.google.common.collect.Maps;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class MobRegistry implements Terminable {
	/**
	 * A concurrent map lets lookups delete stale entries while other code iterates values().
	 */
	private transient Map<UUID, ActiveMob> activeMobs = Maps.newConcurrentMap();

	@Override
	public void close() {
		// Mobs whose despawn mode despawns on unload, and inactive entries with no type, are dropped
		// first, so only the remaining mobs get their variables unloaded.
		activeMobs.values().removeIf(mob -> {
			return mob.getType() == null || mob.getType().getDespawnMode().getDespawnsOnUnload();
		});
		
		activeMobs.values().forEach(mob -> mob.getVariables().unload());
	}

	public boolean isActiveMob(UUID uuid) {
		ActiveMob mob = activeMobs.get(uuid);
		if (mob == null)
			return false;
		
		if (mob.getType() != null) {
			return true;
		} else {
			// Lazy cleanup: a typeless entry found here is dropped so later lookups skip it.
			activeMobs.remove(uuid);
			return false;
		}
	}
	
	public Optional<ActiveMob> getActiveMob(UUID uuid) {
		ActiveMob mob = activeMobs.get(uuid);
		if (mob != null && mob.getType() != null)
			return Optional.of(mob);
		
		if (mob != null)
			activeMobs.remove(uuid);
		
		return Optional.empty();
	}
	
	public Collection<ActiveMob> values() {
		// Live view of the map, so removals through it also change the registry.
		return activeMobs.values();
	}

	public void put(UUID uuid, ActiveMob mob) {
		activeMobs.put(uuid, mob);
		
	}

	public void setInactive(UUID uuid) {
		activeMobs.remove(uuid);
		
	}
	
	public void removeMob(UUID uuid) {
		activeMobs.remove(uuid);
		
	}

	/**
	 * Same rule as getActiveMob, but yields null instead of an empty Optional.
	 */
	public ActiveMob get(UUID uniqueId) {
		ActiveMob mob = activeMobs.get(uniqueId);
		if (mob == null)
			return null;
		
		if (mob.getType() != null) {
			return mob;
		} else {
			activeMobs.remove(uniqueId);
			return null;
		}
	}
	
	
}
