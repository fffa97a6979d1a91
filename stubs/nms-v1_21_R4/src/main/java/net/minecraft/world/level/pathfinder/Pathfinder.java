// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level.pathfinder;

import java.util.Set;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.level.ChunkCache;

public class Pathfinder {
    public PathfinderAbstract d;

    /**
     * Stores neither argument, unlike the server's constructor, so the public field here stays
     * null.
     */
    public Pathfinder(PathfinderAbstract evaluator, int maxVisitedNodes) {
    }

    public void a(int maxVisitedNodes) {
    }

    public PathEntity a(ChunkCache region, EntityInsentient mob, Set<BlockPosition> targets, float maxPathLength, int reachRange, float maxVisitedNodesMultiplier) {
        return null;
    }
}
