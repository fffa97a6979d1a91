// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * Every method here is empty or returns null, false or zero, unlike the server's navigation, which
 * builds and follows paths.
 */
public abstract class PathNavigation {
    protected Mob mob;
    protected Level level;
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos;
    protected float maxDistanceToWaypoint;
    protected NodeEvaluator nodeEvaluator;
    protected PathFinder createPathFinder(int maxVisitedNodes) { return null; }
    public NodeEvaluator getNodeEvaluator() { return null; }
    public void setRequiredPathLength(float requiredPathLength) { }
    public void setMaxVisitedNodesMultiplier(float maxVisitedNodesMultiplier) { }
    public Path createPath(double x, double y, double z, int accuracy) { return null; }
    public boolean moveTo(Path path, double speedModifier) { return false; }
    public boolean moveTo(Entity entity, double speedModifier) { return false; }
    public void stop() { }
    protected boolean canUpdatePath() { return false; }
    public boolean isStableDestination(BlockPos pos) { return false; }
    public void tick() { }
    public boolean shouldRecomputePath(BlockPos pos) { return false; }
    protected void followThePath() { }
    protected void doStuckDetection(Vec3 mobPos) { }
    protected Vec3 getTempMobPos() { return null; }
    protected boolean canCutCorner(PathType pathType) { return false; }
    protected boolean canMoveDirectly(Vec3 from, Vec3 to) { return false; }
}
