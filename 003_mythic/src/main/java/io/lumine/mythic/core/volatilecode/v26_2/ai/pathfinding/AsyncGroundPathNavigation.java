/*
 * Ground navigation that routes path searches through AsyncPathFinder and its shared
 * AsyncNavigationState. The finder returns a stub at once. tick waits on the stub for up to 40
 * ticks, then swaps in the computed path through moveTo. followThePath and shouldRecomputePath do
 * nothing while the stub is pending. With meg set, moveTo and followThePath defer to MegSupport
 * for node snapping and for deciding when to advance.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public final class AsyncGroundPathNavigation extends GroundPathNavigation implements AsyncNavigation {

    /**
     * Assigned in createPathFinder together with the pathfinder that fills it, so it cannot be
     * final.
     */
    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncGroundPathNavigation(Mob mob, Level level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // Needed first, because the superclass creates the nodeEvaluator handed to
        // AsyncPathFinder.
        super.createPathFinder(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.nodeEvaluator, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void tick() {
        PendingPath job = this.state.find(this.path);
        if (job != null) {
            if (!job.done) {
                // Wait up to 40 ticks for the pending path before giving up on it
                if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                    // The stub is abandoned after a 41st waiting tick, or at once if async
                    // pathfinding is off.
                    this.path = null;
                    this.state.remove(job);
                } else {
                    // Only the tick counter moves on, so stuck timing stays in step while the mob
                    // waits.
                    this.tick++;
                    return;
                }
            } else {
                this.state.remove(job);
                // Reuses moveTo so the finished path gets the same snapping and setup as any new
                // path.
                moveTo(job.result, this.speedModifier);
            }
        }
        super.tick();
    }

    @Override
    public boolean moveTo(Path newPath, double speedModifier) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            if (!job.done) {
                // Adopts the stub as the path and resets the stuck baseline; the true return
                // signals the move was accepted.
                this.path = newPath;
                this.speedModifier = speedModifier;
                this.lastStuckCheck = this.tick;
                this.lastStuckCheckPos = getTempMobPos();
                return true;
            }

            newPath = job.result;
            this.state.remove(job);
        }
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.path, this.mob);
        }
        return super.moveTo(newPath, speedModifier);
    }

    @Override
    protected void followThePath() {
        // Following waits until the stub has been replaced.
        if (this.state.find(this.path) != null) return;

        if (!this.meg) {
            super.followThePath();
            return;
        }

        Vec3 mobPos = getTempMobPos();

        // Waypoint reach is half the width for mobs wider than 0.75, otherwise 0.75 minus half the
        // width; width 0.5 gives 0.5.
        this.maxDistanceToWaypoint = mob.getBbWidth() > 0.75f ? mob.getBbWidth() / 2.0f : 0.75f - mob.getBbWidth() / 2.0f;

        if (MegSupport.shouldAdvance(
                this.path,
                this.mob,
                mobPos,
                this.maxDistanceToWaypoint,
                canCutCorner(this.path.getNextNode().type),
                (a, b) -> this.canMoveDirectly(a, b)
        )) {
            this.path.advance();
        }

        doStuckDetection(mobPos);
    }

    @Override
    public boolean shouldRecomputePath(BlockPos pos) {
        // A pending path is never recomputed.
        return this.state.find(this.path) == null && super.shouldRecomputePath(pos);
    }

    @Override
    public CompletableFuture<Path> getPathFuture(Path path) {
        // Non-pending paths come back already completed.
        return this.state.future(path);
    }
}
