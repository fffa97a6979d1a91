package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/** Per-thread pathfinders, one per node-evaluator kind. */
final class Workers {

	/** The node evaluator a pathfinder is built with. */
	enum Kind {
		WALK, FLY, SWIM, SWIM_BREACHING
	}

	/**
	 * Each pool thread gets its own pathfinders, so searches never share evaluator state.
	 */
	private static final ThreadLocal<Pathfinder[]> LOCAL =
			ThreadLocal.withInitial(() -> new Pathfinder[Kind.values().length]);

	static Pathfinder get(Kind kind) {
		Pathfinder[] slots = LOCAL.get();
		Pathfinder finder = slots[kind.ordinal()];
		if (finder == null) {
			// Built with 0 as its second argument.
			finder = new Pathfinder(create(kind), 0);
			slots[kind.ordinal()] = finder;
		}
		return finder;
	}

	/**
	 * Drops this thread's pathfinder of a kind so the next {@link #get}
	 * rebuilds it.
	 */
	static void drop(Kind kind) {
		// Only affects the calling thread's slot; other threads keep theirs.
		LOCAL.get()[kind.ordinal()] = null;
	}

	private static PathfinderAbstract create(Kind kind) {
		return switch (kind) {
			case WALK -> new AsyncWalkNodeEvaluator();
			case FLY -> new AsyncFlyNodeEvaluator();
			case SWIM -> new PathfinderWater(false);
			case SWIM_BREACHING -> new PathfinderWater(true);
		};
	}

}
