package io.lumine.mythic.core.volatilecode.v1_21_R1;

import java.lang.reflect.Method;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.level.entity.LevelEntityGetter;

/**
 * The world access of this version that the async goal scans use: the level's entity getter.
 */
public class VolatileWorldHandlerImpl {

	// Accessor on WorldServer returning a specialised LevelEntityGetter, if the server provides one
	private static Method entityGetter;
	// Accessor on WorldServer returning the plain LevelEntityGetter
	private static Method plainEntityGetter;

	static {
		// Picks the first public WorldServer method whose return type is a strict subtype of
		// LevelEntityGetter, and the first whose return type is LevelEntityGetter itself. Either
		// stays null when no method matches.
		for (Method method : WorldServer.class.getMethods()) {
			if (method.getParameterCount() != 0 || !LevelEntityGetter.class.isAssignableFrom(method.getReturnType()))
				continue;

			if (method.getReturnType() == LevelEntityGetter.class) {
				if (plainEntityGetter == null)
					plainEntityGetter = method;
				continue;
			}

			if (entityGetter == null)
				entityGetter = method;
		}
	}

	/**
	 * True only when the static scan found a specialised getter.
	 */
	public static boolean hasAsyncEntityGetter() {
		return entityGetter != null;
	}

	/**
	 * Without a specialised getter this falls back to the level's plain entity getter. Any
	 * throwable from the reflective call, or no getter at all, yields null rather than an
	 * exception, so callers must check for null.
	 */
	@SuppressWarnings("unchecked")
	public static LevelEntityGetter<net.minecraft.world.entity.Entity> getEntityGetter(WorldServer level) {
		Method getter = entityGetter != null ? entityGetter : plainEntityGetter;
		if (getter == null)
			return null;

		try {
			return (LevelEntityGetter<net.minecraft.world.entity.Entity>) getter.invoke(level);
		} catch (Throwable ignored) {
			return null;
		}
	}
}
