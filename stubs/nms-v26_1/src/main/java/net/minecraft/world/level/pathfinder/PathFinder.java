// Stand-in of the server's internals (v26_1).
package net.minecraft.world.level.pathfinder;

import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public class PathFinder {
    public NodeEvaluator nodeEvaluator;
    /**
     * Ignores the evaluator, so nodeEvaluator stays null, unlike the server.
     */
    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) { }
    public void setMaxVisitedNodes(int maxVisitedNodes) { }
    public void setCaptureDebug(BooleanSupplier captureDebug) { }
    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int reachRange, float maxVisitedNodesMultiplier) { return null; }
}
