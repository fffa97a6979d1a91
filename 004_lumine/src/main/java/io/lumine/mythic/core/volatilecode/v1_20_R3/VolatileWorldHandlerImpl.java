package io.lumine.mythic.core.volatilecode.v1_20_R3;

import java.lang.reflect.Method;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * World access for this server version: the level's entity getter, found once by reflection, which
 * the async goal scans read from worker threads.
 */
public class VolatileWorldHandlerImpl {
    private static Method entityGetter;

    static {
        // A public method of the level that returns a specialised LevelEntityGetter (not the
        // interface itself) is the getter that can be read off the main thread.
        for (Method method : WorldServer.class.getMethods()) {
            if (LevelEntityGetter.class.isAssignableFrom(method.getReturnType()) && method.getReturnType() != LevelEntityGetter.class) {
                entityGetter = method;
                break;
            }
        }
    }

    /**
     * Whether the static scan found the specialised getter.
     */
    public static boolean hasAsyncEntityGetter() {
        return entityGetter != null;
    }

    /**
     * The level's specialised entity getter. Null when there is none or the reflective call fails,
     * so callers fall back to their synchronous scan.
     */
    @SuppressWarnings("unchecked")
    public static LevelEntityGetter<Entity> getEntityGetter(WorldServer level) {
        if (entityGetter == null) {
            return null;
        }
        try {
            return (LevelEntityGetter<Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
        }
        return null;
    }
}
