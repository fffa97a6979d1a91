package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;

/**
 * One {@link PathFinder} per kind and per thread, created lazily, so that a finder and its
 * NodeEvaluator are never shared between threads.
 */
final class Workers {

	enum Kind {
		WALK, FLY, SWIM, SWIM_BREACHING
	}

	/**
	 * The array has one slot per Kind, indexed by ordinal, so adding a Kind enlarges it for new
	 * threads automatically.
	 */
	private static final ThreadLocal<PathFinder[]> LOCAL = ThreadLocal.withInitial(() -> new PathFinder[Kind.values().length]);

	static PathFinder get(Kind kind) {
		final PathFinder[] slots = LOCAL.get();
		PathFinder finder = slots[kind.ordinal()];
		if (finder == null) {
			// Built on first use per thread; the second argument is passed straight to the
			// PathFinder constructor.
			finder = new PathFinder(create(kind), 0);
			slots[kind.ordinal()] = finder;
		}
		return finder;
	}

	/**
	 * Drops this thread's finder for the given kind; the next {@link #get} creates a new one.
	 */
	static void drop(Kind kind) {
		// Only this thread's slot is cleared; other threads keep their own finders.
		LOCAL.get()[kind.ordinal()] = null;
	}

	private static NodeEvaluator create(Kind kind) {
		return switch (kind) {
			case WALK -> new AsyncWalkNodeEvaluator();
			case FLY -> new AsyncFlyNodeEvaluator();
			case SWIM -> new SwimNodeEvaluator(false);
			case SWIM_BREACHING -> new SwimNodeEvaluator(true);
		};
	}
}
