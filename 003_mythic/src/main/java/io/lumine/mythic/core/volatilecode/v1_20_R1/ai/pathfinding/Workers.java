package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.level.pathfinder.PathfinderFlying;
import net.minecraft.world.level.pathfinder.PathfinderNormal;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/**
 * Evaluator pooling for the workers: each worker thread keeps one evaluator per {@link Kind} and reuses it across
 * requests.
 */
final class Workers {

    enum Kind { WALK, FLY, SWIM, SWIM_BREACHING }

    private static final ThreadLocal<PathfinderAbstract[]> LOCAL = ThreadLocal.withInitial(() -> new PathfinderAbstract[Kind.values().length]);

    /**
     * Evaluators are reused per thread; the Pathfinder wrapper is new per call.
     */
    static Pathfinder get(Kind kind, int maxVisitedNodes) {
        PathfinderAbstract[] slots = LOCAL.get();
        PathfinderAbstract evaluator = slots[kind.ordinal()];
        if (evaluator == null) {
            evaluator = create(kind);
            slots[kind.ordinal()] = evaluator;
        }
        return new Pathfinder(evaluator, maxVisitedNodes);
    }

    // discards this thread's pooled evaluator for the kind; the next request creates a fresh one
    static void drop(Kind kind) {
        // Affects only the calling thread's slot.
        LOCAL.get()[kind.ordinal()] = null;
    }

    private static PathfinderAbstract create(Kind kind) {
        return switch (kind) {
            case WALK -> new PathfinderNormal();
            case FLY -> new PathfinderFlying();
            case SWIM -> new PathfinderWater(false);
            case SWIM_BREACHING -> new PathfinderWater(true);
        };
    }

}
