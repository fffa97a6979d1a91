/*
 * Gives each thread its own Pathfinder per Kind, kept in an array indexed by ordinal and built on
 * first use. Workers therefore never share one, and each reuses its own across searches. drop
 * clears a slot, so the next get on that thread builds a fresh one.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/**
 * Per-thread pathfinders, one for each navigation kind.
 */
final class Workers {

    enum Kind {WALK, FLY, SWIM, SWIM_BREACHING}

    /**
     * One slot per Kind, starting all null on each new thread.
     */
    private final static ThreadLocal<Pathfinder[]> LOCAL = ThreadLocal.withInitial(() -> new Pathfinder[Kind.values().length]);

    static Pathfinder get(Kind kind) {
        Pathfinder[] slots = LOCAL.get();
        Pathfinder pathfinder = slots[kind.ordinal()];
        if (pathfinder == null) {
            // Built with the evaluator chosen by create and 0 as the second argument.
            pathfinder = new Pathfinder(create(kind), 0);
            slots[kind.ordinal()] = pathfinder;
        }
        return pathfinder;
    }

    /**
     * Clears only the calling thread's slot; other threads keep theirs.
     */
    static void drop(Kind kind) {
        LOCAL.get()[kind.ordinal()] = null;
    }

    private static PathfinderAbstract create(Kind kind) {
        return (switch (kind) {
            case WALK -> new AsyncWalkNodeEvaluator();
            case FLY -> new AsyncFlyNodeEvaluator();
            case SWIM -> new PathfinderWater(false);
            case SWIM_BREACHING -> new PathfinderWater(true);
        });
    }
}
