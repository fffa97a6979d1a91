package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * Ground navigator whose searches run on a worker. While a search is pending, path holds a
 * one-node stub tracked in state, and tick, moveTo and followThePath treat that stub specially.
 */
public final class AsyncGroundPathNavigation extends GroundPathNavigation implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    /**
     * @param meg apply the {@link MegSupport} path handling
     */
    public AsyncGroundPathNavigation(Mob mob, Level level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // Called for the nodeEvaluator it sets up. The PathFinder it returns is discarded.
        super.createPathFinder(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.nodeEvaluator, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void tick() {
        PendingPath job = this.state.find(this.path);
        if (job != null) {
            if (!job.done) {
                // A job waits at most 40 navigator ticks. After that, or once async is off, the
                // stub is dropped and the vanilla tick runs with no path.
                if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                    // Async was switched off or this path has waited too long: drop it
                    this.path = null;
                    this.state.remove(job);
                } else {
                    // Keep the tick counter running while the worker computes
                    this.tick++;
                    return;
                }
            } else {
                // The path is here, swap it in
                this.state.remove(job);
                // The job is removed first, so moveTo uses the result directly. The result may be
                // null if the worker failed.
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
                // Hold the stub until the real path lands.
                this.path = newPath;
                this.speedModifier = speedModifier;
                // Stuck detection restarts from this tick and position while the stub is held.
                this.lastStuckCheck = this.tick;
                this.lastStuckCheckPos = this.getTempMobPos();
                return true;
            }
            // A finished job's computed path replaces its stub before vanilla sees it.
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
        // Do not follow the stub while the real path is still being computed.
        if (this.state.find(this.path) != null) {
            return;
        }
        if (!this.meg) {
            super.followThePath();
            return;
        }

        Vec3 mobPos = this.getTempMobPos();
        // Width above 0.75 gives half the width, otherwise 0.75 minus half the width. For example,
        // width 0.6 gives 0.45 and width 2.0 gives 1.0.
        this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2F : 0.75F - this.mob.getBbWidth() / 2F;
        if (MegSupport.shouldAdvance(this.path, this.mob, mobPos, this.maxDistanceToWaypoint, this.canCutCorner(this.path.getNextNode().type), (from, to) -> this.canMoveDirectly(from, to))) {
            this.path.advance();
        }
        this.doStuckDetection(mobPos);
    }

    @Override
    public boolean shouldRecomputePath(BlockPos pos) {
        // While `path` is the pending stub, do not start a second computation.
        return this.state.find(this.path) == null && super.shouldRecomputePath(pos);
    }

    @Override
    public CompletableFuture<Path> getPathFuture(Path path) {
        // A path that is not pending completes at once with itself. A pending one completes when
        // the worker finishes.
        return this.state.future(path);
    }
}
