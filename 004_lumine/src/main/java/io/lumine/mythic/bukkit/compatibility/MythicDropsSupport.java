package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.core.logging.MythicLogger;

import java.lang.reflect.Method;

import org.bukkit.inventory.ItemStack;

/**
 * Bridge to MythicDrops for the MythicDrops droppable: random loot, or loot of a named tier.
 * MythicDrops is reached by reflection, so there is no compile-time dependency; created by the
 * CompatibilityManager only when MythicDrops is enabled.
 */
public class MythicDropsSupport {

    /**
     * Looked up by name at construction. If MythicDrops moves this class, the constructor throws
     * and the bridge is left out.
     */
    private static final String API_CLASS = "com.tealcube.minecraft.bukkit.mythicdrops.api.MythicDropsApi";

    private final Object api;
    private final Method randomItem;
    private final Method tierItem;

    public MythicDropsSupport() {
        try {
            Class<?> apiClass = Class.forName(API_CLASS);
            // A static getter, so it is invoked with a null receiver. Both Method lookups are done
            // once here and reused for every roll.
            this.api = apiClass.getMethod("getMythicDrops").invoke(null);
            Class<?> dropsClass = this.api.getClass();
            this.randomItem = dropsClass.getMethod("generateRandomItem");
            this.tierItem = dropsClass.getMethod("generateItemFromTier", String.class);
        } catch (ReflectiveOperationException ex) {
            // Rethrown unchecked so CompatibilityManager.hook logs it and leaves this bridge out.
            throw new RuntimeException("Unable to hook into MythicDrops; check the MythicDrops version", ex);
        }
    }

    /**
     * A random item from any tier; null when MythicDrops gives none.
     */
    public ItemStack getLoot() {
        return invoke(randomItem);
    }

    /**
     * A random item of the named tier; null when the tier is unknown.
     */
    public ItemStack getTierLoot(String tier) {
        return invoke(tierItem, tier);
    }

    private ItemStack invoke(Method method, Object... args) {
        try {
            Object result = method.invoke(api, args);
            // Any result that is not an ItemStack, null included, is returned as null.
            return result instanceof ItemStack stack ? stack : null;
        } catch (ReflectiveOperationException ex) {
            MythicLogger.errorCompatibility("MythicDrops", "Failed to generate loot: " + ex.getMessage());
            return null;
        }
    }
}
