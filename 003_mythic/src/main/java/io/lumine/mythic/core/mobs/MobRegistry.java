/*
 * Keeps a concurrent map from entity UUID to ActiveMob and prunes it lazily: any lookup through
 * isActiveMob, getActiveMob or get that finds a mob whose type is null removes that entry and
 * reports no mob. values, put and the two removal methods touch the map directly without that
 * check, and close trims the map when the registry shuts down.
 */
package io.lumine.mythic.core.mobs;

import com.google.common.collect.Maps;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Abstract Map interface containing all ActiveMob instances.
 */
public class MobRegistry implements Terminable {

    private transient Map<UUID, ActiveMob> activeMobs = Maps.newConcurrentMap();

    @Override
    public void close() {
        // The removal runs before the unload loop so that variables are unloaded only for mobs
        // that stay in the registry after shutdown.
        this.activeMobs.values().removeIf(mob -> mob.getType() == null || mob.getType().getDespawnMode().getDespawnsOnUnload());

        this.activeMobs.values().forEach(mob -> {
            mob.getVariables().unload();
        });
    }

    public boolean isActiveMob(UUID uuid) {
        ActiveMob mob = this.activeMobs.get(uuid);
        if (mob == null) return false;

        if (mob.getType() != null) return true;

        // This mob is inactive.
        this.activeMobs.remove(uuid);
        return false;
    }

    public Optional<ActiveMob> getActiveMob(UUID uuid) {
        ActiveMob mob = this.activeMobs.get(uuid);
        if (mob == null) return Optional.empty();
        if (mob.getType() == null) { // This mob is inactive.
            this.activeMobs.remove(uuid);
            return Optional.empty();
        }

        return Optional.of(mob);
    }

    /**
     * This is a live view backed by the map, so it can still hold type-less mobs that the lookups
     * would have pruned.
     */
    public Collection<ActiveMob> values() {
        return this.activeMobs.values();
    }

    public void put(UUID uuid, ActiveMob mob) {
        this.activeMobs.put(uuid, mob);
    }

    /**
     * Same removal as removeMob; nothing about the mob is kept.
     */
    public void setInactive(UUID uuid) {
        this.activeMobs.remove(uuid);
    }

    public void removeMob(UUID uuid) {
        this.activeMobs.remove(uuid);
    }

    public ActiveMob get(UUID uniqueId) {
        ActiveMob mob = this.activeMobs.get(uniqueId);
        if (mob == null) return null;
        if (mob.getType() == null) { // This mob is inactive.
            this.activeMobs.remove(uniqueId);
            return null;
        }
        return mob;
    }
}
