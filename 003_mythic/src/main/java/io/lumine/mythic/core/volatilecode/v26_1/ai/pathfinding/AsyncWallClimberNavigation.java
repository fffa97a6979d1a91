/*
 * Wall-climber navigation whose path searches go through AsyncPathFinder and come back as
 * placeholder paths tracked in an AsyncNavigationState. moveTo parks a placeholder, tick waits for
 * its search and then replaces it with the finished result, and followThePath and
 * shouldRecomputePath stand aside while a search is pending. With the MEG flag, moveTo snaps new
 * paths to their closest node and waypoint advancing uses MegSupport.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public final class AsyncWallClimberNavigation extends WallClimberNavigation implements AsyncNavigation {

    /**
     * Has no initializer because createPathFinder assigns it; every createPathFinder call replaces
     * it with an empty state.
     */
    private AsyncNavigationState state;

    private final boolean meg;

    public AsyncWallClimberNavigation(Mob mob, Level level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // Called for its side effect of setting nodeEvaluator, which the async finder is given;
        // the PathFinder it returns is discarded.
        super.createPathFinder(maxVisitedNodes);
        state = new AsyncNavigationState();
        return new AsyncPathFinder(state, this.nodeEvaluator, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void tick() {
        PendingPath job = state.find(path);

        if (job != null) {
            // While the search is pending, only the tick counter advances and super.tick is
            // skipped, so the mob does not move. On the 41st wait, or as soon as async is
            // disabled, the placeholder is dropped.
            if (!job.done) {
                // Wait up to 40 ticks for the search while async is enabled, otherwise drop the path.
                if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
                    this.tick++;
                    return;
                }

                this.path = null;
                state.remove(job);
            } else {
                // The job is removed before moveTo so the finished path is applied as an ordinary
                // path.
                state.remove(job);
                moveTo(job.result, speedModifier);
            }
        }

        super.tick();
    }

    @Override
    public boolean moveTo(Path newPath, double speedModifier) {
        PendingPath job = state.find(newPath);

        if (job != null) {
            if (!job.done) {
                // Hold the placeholder path until the search finishes.
                this.path = newPath;
                // The stuck-check baseline is reset to now, so the time spent waiting is not
                // counted as being stuck.
                this.speedModifier = speedModifier;
                this.lastStuckCheck = this.tick;
                this.lastStuckCheckPos = this.getTempMobPos();
                return true;
            }

            newPath = job.result;
            state.remove(job);
        }

        if (meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.path, mob);
        }

        return super.moveTo(newPath, speedModifier);
    }

    @Override
    protected void followThePath() {
        if (state.find(path) != null) {
            return; // nothing to follow until the search lands
        }

        if (!meg) {
            super.followThePath();
            return;
        }

        Vec3 mobPos = this.getTempMobPos();
        // Example: a width of 0.6 gives 0.75 - 0.3 = 0.45, and a width of 1.4 gives 0.7.
        this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;

        if (MegSupport.shouldAdvance(this.path, this.mob, mobPos, this.maxDistanceToWaypoint, this.canCutCorner(this.path.getNextNode().type), this::canMoveDirectly)) {
            this.path.advance();
        }

        this.doStuckDetection(mobPos);
    }

    @Override
    public boolean shouldRecomputePath(BlockPos pos) {
        // A pending placeholder is never recomputed, so block changes cannot replace a search that
        // is still running.
        return state.find(path) == null && super.shouldRecomputePath(pos);
    }

    @Override
    public CompletableFuture<Path> getPathFuture(Path path) {
        return state.future(path);
    }
}
