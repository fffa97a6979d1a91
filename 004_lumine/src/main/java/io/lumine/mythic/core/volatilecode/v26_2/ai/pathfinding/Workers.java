/*
 * Keeps one lazily built PathFinder per movement kind for each thread, so no finder is shared
 * between threads. get builds one on a thread's first request for a kind; drop clears that slot so
 * the next get builds a fresh one.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.SwimNodeEvaluator;

final class Workers {

    enum Kind {
        WALK,
        FLY,
        SWIM,
        SWIM_BREACHING
    }

    /**
     * Sized from the enum and indexed by ordinal, so each new Kind also needs a case in create.
     */
    private static final ThreadLocal<PathFinder[]> LOCAL = ThreadLocal.withInitial(() -> new PathFinder[Kind.values().length]);

    static PathFinder get(Kind kind) {
        PathFinder[] slots = LOCAL.get();
        PathFinder finder = slots[kind.ordinal()];
        if (finder == null) {
            NodeEvaluator evaluator = create(kind);
            finder = new PathFinder(evaluator, 0);
            slots[kind.ordinal()] = finder;
        }
        return finder;
    }

    static void drop(Kind kind) {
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
