package io.lumine.mythic.core.volatilecode.v26_2;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * The world handler's access to a level's entities: the entity getter that the async entity
 * scans read from worker threads.
 */
public class VolatileWorldHandlerImpl {

    // Accessor on ServerLevel returning a specialised LevelEntityGetter, if the server provides one
    private static Method entityGetter;

    static {
        // Takes the first public ServerLevel method whose return type is a strict subtype of
        // LevelEntityGetter; the plain LevelEntityGetter return type is skipped. If none matches,
        // entityGetter stays null.
        for (Method method : ServerLevel.class.getMethods()) {
            // getMethods returns methods in no fixed order, so with several matches the one taken
            // is not fixed.
            if (LevelEntityGetter.class.isAssignableFrom(method.getReturnType()) && method.getReturnType() != LevelEntityGetter.class) {
                entityGetter = method;
                break;
            }
        }
    }

    /**
     * True only when the static scan found a specialised getter.
     */
    public static boolean hasAsyncEntityGetter() {
        return entityGetter != null;
    }

    /**
     * Without a specialised getter this falls back to level.getEntities(). Any throwable from the
     * reflective call yields null rather than an exception, so callers must check for null.
     */
    @SuppressWarnings("unchecked")
    public static LevelEntityGetter<Entity> getEntityGetter(ServerLevel level) {
        if (entityGetter == null) {
            // This fallback calls the level directly, with no reflection.
            return level.getEntities();
        }
        try {
            // The cast is unchecked and cannot fail; the scan ensured the return type is a
            // LevelEntityGetter.
            return (LevelEntityGetter<Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
            // Exceptions thrown by the accessor itself arrive here too, wrapped by invoke.
            return null;
        }
    }
}
