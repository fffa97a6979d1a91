/*
 * Hooks ModelEngine's model-added event at runtime without a compile-time dependency, looking up
 * its classes and accessor methods through ModelEngine's own class loader. When a model is added,
 * the handler walks from the event to the underlying Bukkit entity and, if that entity is an
 * active Mythic mob whose type enables async pathfinding, switches it on through the volatile code
 * handler. Reflection lookups happen once in register and are captured by the executor lambda for
 * every later event.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.MobType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Enables async pathfinding for MythicMobs entities when a ModelEngine model
 * is added to them. The ModelEngine classes are accessed reflectively.
 */
public final class ModelEngineNavigationHook implements Listener {

	public static void register(MythicBukkit plugin) {
        try {
            // Bukkit returns null for an absent plugin, so meg.getClass() then throws a
            // NullPointerException, which the outer RuntimeException catch logs.
            final Plugin meg = Bukkit.getPluginManager().getPlugin("ModelEngine");
            final ClassLoader loader = meg.getClass().getClassLoader();
            final Class<? extends Event> eventType = loader.loadClass("com.ticxo.modelengine.api.events.AddModelEvent").asSubclass(Event.class);
            final var getTarget = eventType.getMethod("getTarget");
            final var getBase = loader.loadClass("com.ticxo.modelengine.api.model.ModeledEntity").getMethod("getBase");
            final var getOriginal = loader.loadClass("com.ticxo.modelengine.api.entity.BaseEntity").getMethod("getOriginal");

            // The listener instance only serves as the registration handle; the lambda does the
            // work, runs at MONITOR priority and skips cancelled events.
            Bukkit.getPluginManager().registerEvent(eventType, new ModelEngineNavigationHook(), EventPriority.MONITOR,
                    (listener, event) -> {
                        try {
                            // Follows event.getTarget(), then ModeledEntity.getBase(), then
                            // BaseEntity.getOriginal() to reach the wrapped entity.
                            Object original = getOriginal.invoke(getBase.invoke(getTarget.invoke(event)));
                            // Stops when the model is not on a Bukkit entity or no volatile code
                            // handler is loaded.
                            if (!(original instanceof Entity entity) || plugin.getVolatileCodeHandler() == null) return;
                            plugin.getMobManager().getActiveMob(entity.getUniqueId()).ifPresent(am -> {
                                MythicMob mythicMob = am.getType();
                                // Only a MobType can carry the async-pathfinding option, so other
                                // MythicMob implementations are left unchanged.
                                if (mythicMob instanceof MobType type && type.isOptionAsyncPathfinding()) {
                                    plugin.getVolatileCodeHandler().getAIHandler().enableAsyncPathfinding(am.getEntity());
                                }
                            });
                        } catch (ReflectiveOperationException exception) {
                            // A reflective failure on one event is logged as minor and the handler
                            // stays registered for later events.
                            MythicLogger.handleMinorError(exception);
                        }
                    }, plugin, true);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            MythicLogger.error("Failed to hook ModelEngine model events for async pathfinding", exception);
        }
    }

    /**
     * Private so that instances come only from register.
     */
    private ModelEngineNavigationHook() {
    }
}
