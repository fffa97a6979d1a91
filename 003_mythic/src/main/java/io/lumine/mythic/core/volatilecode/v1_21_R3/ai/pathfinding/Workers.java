package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderAbstract;
import net.minecraft.world.level.pathfinder.PathfinderWater;

/**
 * Per-worker-thread {@link Pathfinder} instances.
 *
 * <p>Each thread keeps one {@link Pathfinder} per navigation kind, built with that kind's own
 * {@link PathfinderAbstract} node evaluator.
 */
final class Workers {

    enum Kind { WALK, FLY, SWIM, SWIM_BREACHING }

    /**
     * A slot per Kind per thread means no Pathfinder is ever shared between workers.
     */
    private static final ThreadLocal<Pathfinder[]> LOCAL =
            ThreadLocal.withInitial(() -> new Pathfinder[Kind.values().length]);

    static Pathfinder get(Kind kind) {
        Pathfinder[] slots = LOCAL.get();
        Pathfinder finder = slots[kind.ordinal()];
        if (finder == null) {
            // Built with 0 maximum nodes, so callers presumably pass a node limit per search.
            finder = new Pathfinder(create(kind), 0);
            slots[kind.ordinal()] = finder;
        }
        return finder;
    }

    /** Drops this thread's cached finder for {@code kind}. */
    static void drop(Kind kind) {
        // The next get for this kind on this thread builds a new finder.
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
