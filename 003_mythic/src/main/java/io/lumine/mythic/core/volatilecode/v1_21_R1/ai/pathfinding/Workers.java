/*
 * Hands out Pathfinders built on per-thread node evaluators. Each thread creates one evaluator per
 * Kind when first asked and reuses it, while every get wraps it in a new Pathfinder with the given
 * node limit. drop discards the calling thread's evaluator for one kind, so that thread's next get
 * for it builds a fresh one.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/**
 * Thread-local node evaluators, one per {@link Kind}, reused by each worker thread.
 */
final class Workers {

    enum Kind {WALK, FLY, SWIM, SWIM_BREACHING}

    /**
     * The slot index is the Kind's ordinal; for example, SWIM uses slot 2 of 4.
     */
    private static final ThreadLocal<PathfinderAbstract[]> LOCAL = ThreadLocal.withInitial(() -> new PathfinderAbstract[Kind.values().length]);

    static Pathfinder get(Kind kind, int maxVisitedNodes) {
        PathfinderAbstract[] slots = LOCAL.get();
        PathfinderAbstract evaluator = slots[kind.ordinal()];
        if (evaluator == null) {
            evaluator = create(kind);
            slots[kind.ordinal()] = evaluator;
        }
        return new Pathfinder(
                evaluator,
                maxVisitedNodes
        );
    }

    /**
     * Clears the calling thread's evaluator for the given kind.
     */
    static void drop(Kind kind) {
        LOCAL.get()[kind.ordinal()] = null;
    }

    private static PathfinderAbstract create(Kind kind) {
        return switch (kind) {
            case WALK -> new AsyncWalkNodeEvaluator();
            case FLY -> new AsyncFlyNodeEvaluator();
            // Both swim kinds use PathfinderWater and differ only in the constructor flag.
            case SWIM -> new PathfinderWater(false);
            case SWIM_BREACHING -> new PathfinderWater(true);
        };
    }
}
