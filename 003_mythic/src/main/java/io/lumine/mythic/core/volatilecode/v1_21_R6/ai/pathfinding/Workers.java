package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/**
 * One lazily created {@link Pathfinder} per worker thread and kind, so no
 * pathfinder is shared between threads.
 */
final class Workers {
    enum Kind {
        /** {@link AsyncWalkNodeEvaluator}. */
        WALK,
        /** {@link AsyncFlyNodeEvaluator}. */
        FLY,
        /** {@code PathfinderWater}, breaching off. */
        SWIM,
        /** {@code PathfinderWater}, breaching on. */
        SWIM_BREACHING
    }

    private static final ThreadLocal<Pathfinder[]> LOCAL =
            ThreadLocal.withInitial(() -> new Pathfinder[Kind.values().length]);

    /**
     * Returns the calling thread's pathfinder of the given kind, creating it
     * on first use.
     */
    static Pathfinder get(Kind kind) {
        Pathfinder[] slots = LOCAL.get();
        Pathfinder pathfinder = slots[kind.ordinal()];
        if (pathfinder == null) {
            // A pathfinder created here is bound to one thread and is never handed to another.
            pathfinder = new Pathfinder(create(kind), 0);
            slots[kind.ordinal()] = pathfinder;
        }
        return pathfinder;
    }

    /** Discards the calling thread's pathfinder of the given kind. */
    static void drop(Kind kind) {
        // Only the calling thread's slot is cleared; the next get on that thread builds a new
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
