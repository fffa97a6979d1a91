package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/**
 * Thread-local pathfinders for the pathfinding threads, one per {@link Kind}.
 */
final class Workers {

    enum Kind {
        WALK, FLY, SWIM, SWIM_BREACHING
    }

    /**
     * Each pathfinding thread gets its own pathfinders, so a search never shares evaluator state
     * with another thread.
     */
    private static final ThreadLocal<Pathfinder[]> LOCAL =
            ThreadLocal.withInitial(() -> new Pathfinder[Kind.values().length]);

    /**
     * @return this thread's pathfinder of the given kind, creating it on first use
     */
    static Pathfinder get(Kind kind) {
        Pathfinder[] slots = LOCAL.get();
        Pathfinder pathfinder = slots[kind.ordinal()];
        if (pathfinder == null) {
            // Created with 0 maximum visited nodes; the limit for each search has to come from the
            // caller.
            pathfinder = new Pathfinder(create(kind), 0);
            slots[kind.ordinal()] = pathfinder;
        }
        return pathfinder;
    }

    /**
     * Forgets this thread's pathfinder of the given kind.
     */
    static void drop(Kind kind) {
        // Clears only the current thread's slot; the next get on this thread builds a new
        // pathfinder.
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
