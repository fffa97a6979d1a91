package io.lumine.mythic.core.volatilecode;

import java.lang.reflect.Method;

/**
 * Reflective access to Folia's entity-ticking hooks on the level's current world data.
 */
public final class FoliaEntityTicking {

    /**
     * Volatile and assigned last, so a thread that sees it non-null also sees the three methods
     * set before it.
     */
    private static volatile Method getCurrentWorldData;
    private static Method hasEntityTickingEntity;
    private static Method addEntityTickingEntity;
    private static Method removeEntityTickingEntity;

    private FoliaEntityTicking() {
    }

    /**
     * @return {@code true} when the requested change was applied; {@code false} when ticking was to be
     * stopped but the entity was not ticking.
     */
    public static boolean setTicking(Object level, Object entity, Class<?> entityType, boolean ticking) {
        try {
            // Lookups are resolved once, from the first level class and entityType seen; later
            // calls reuse them. Concurrent first calls may both resolve, which only repeats the
            // same lookups.
            if (getCurrentWorldData == null) {
                Method worldData = level.getClass().getMethod("getCurrentWorldData");
                Class<?> type = worldData.getReturnType();
                hasEntityTickingEntity = type.getMethod("hasEntityTickingEntity", entityType);
                addEntityTickingEntity = type.getMethod("addEntityTickingEntity", entityType);
                removeEntityTickingEntity = type.getMethod("removeEntityTickingEntity", entityType);
                getCurrentWorldData = worldData;
            }

            Object data = getCurrentWorldData.invoke(level);
            if (ticking) {
                // Add is called without a presence check, unlike removal.
                addEntityTickingEntity.invoke(data, entity);
                return true;
            }

            // Removal is skipped when the entity is not ticking, and false is reported instead.
            if (!(boolean) hasEntityTickingEntity.invoke(data, entity)) return false;
            removeEntityTickingEntity.invoke(data, entity);
            return true;
        } catch (ReflectiveOperationException ex) {
            // Reflective failures, including a missing method or an exception thrown inside the
            // target, surface as IllegalStateException.
            throw new IllegalStateException(ex);
        }
    }
}
