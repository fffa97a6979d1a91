package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.level.pathfinder.PathfinderFlying;
import net.minecraft.world.level.pathfinder.PathfinderNormal;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/**
 * A per-thread cache of node evaluators, one per navigation kind.
 */
final class Workers {

    enum Kind { WALK, FLY, SWIM, SWIM_BREACHING }

    /**
     * Each worker thread gets its own evaluators, since an evaluator holds per-search state and
     * cannot be shared.
     */
    private static final ThreadLocal<PathfinderAbstract[]> LOCAL =
            ThreadLocal.withInitial(() -> new PathfinderAbstract[Kind.values().length]);

    /**
     * A pathfinder using the calling thread's evaluator of the given kind, created on first use.
     */
    static Pathfinder get(Kind kind, int maxVisitedNodes) {
        PathfinderAbstract[] slots = LOCAL.get();
        PathfinderAbstract evaluator = slots[kind.ordinal()];
        if (evaluator == null) {
            evaluator = create(kind);
            slots[kind.ordinal()] = evaluator;
        }
        // The pathfinder is new per call; only the evaluator is reused.
        return new Pathfinder(evaluator, maxVisitedNodes);
    }

    /**
     * Removes the calling thread's cached evaluator of the given kind, if any.
     */
    static void drop(Kind kind) {
        // The next get on this thread then builds a fresh evaluator.
        LOCAL.get()[kind.ordinal()] = null;
    }

    /**
     * Creates a new evaluator of the given kind.
     */
    private static PathfinderAbstract create(Kind kind) {
        return switch (kind) {
            case WALK -> new PathfinderNormal();
            case FLY -> new PathfinderFlying();
            case SWIM -> new PathfinderWater(false);
            case SWIM_BREACHING -> new PathfinderWater(true);
        };
    }
}
