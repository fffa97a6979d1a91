package io.lumine.mythic.core.volatilecode.v1_21_R5;

import java.lang.reflect.Method;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * World access of this server version that the async entity scan uses: the level's own entity
 * getter, found once by reflection as the public method of the level whose return type is a
 * specialised LevelEntityGetter.
 */
public class VolatileWorldHandlerImpl {
    private static Method entityGetter;

    static {
        for (Method method : WorldServer.class.getMethods()) {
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
     * The level's entity getter; null when the static scan found none or the reflective call
     * fails, so callers must check for null.
     */
    @SuppressWarnings("unchecked")
    public static LevelEntityGetter<Entity> getEntityGetter(WorldServer level) {
        if (entityGetter == null) {
            return null;
        }
        try {
            return (LevelEntityGetter<Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
