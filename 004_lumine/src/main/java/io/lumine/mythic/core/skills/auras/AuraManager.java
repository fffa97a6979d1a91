package io.lumine.mythic.core.skills.auras;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillExecutor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the aura registry of every entity that carries auras. Rebuilt on reload; shutdown ends
 * every running aura.
 */
public class AuraManager {

    private final MythicBukkit plugin;
    private final SkillExecutor skillExecutor;
    /**
     * Keyed by entity UUID. A registry stays here, even when empty, until removeAuraRegistry or
     * shutdown.
     */
    private final Map<UUID, AuraRegistry> registries = new ConcurrentHashMap<>();

    public AuraManager(MythicBukkit plugin, SkillExecutor skillExecutor) {
        this.plugin = plugin;
        this.skillExecutor = skillExecutor;
    }

    public MythicBukkit getPlugin() {
        return plugin;
    }

    public SkillExecutor getSkillExecutor() {
        return skillExecutor;
    }

    /**
     * The entity's registry, created on first use; null for a null entity.
     */
    public AuraRegistry getAuraRegistry(AbstractEntity entity) {
        if (entity == null) return null;
        return getAuraRegistry(entity.getUniqueId());
    }

    public AuraRegistry getAuraRegistry(UUID uuid) {
        if (uuid == null) return null;
        return registries.computeIfAbsent(uuid, AuraRegistry::new);
    }

    /**
     * Ends the auras of the entity and forgets its registry.
     */
    public void removeAuraRegistry(UUID uuid) {
        // The registry leaves the map first. Its auras still unregister from this detached
        // registry as they end.
        final AuraRegistry registry = registries.remove(uuid);
        if (registry != null) registry.terminateAll();
    }

    /**
     * Ends every running aura.
     */
    public void shutdown() {
        for (AuraRegistry registry : registries.values()) {
            registry.terminateAll();
        }
        // Cleared only after every registry has ended its auras.
        registries.clear();
    }
}
