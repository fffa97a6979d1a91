package io.lumine.mythic.core.volatilecode.v26_2.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * Water navigation that swaps in an {@link AsyncPathFinder} and adopts finished routes on the server thread.
 */
public final class AsyncWaterBoundPathNavigation extends WaterBoundPathNavigation implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncWaterBoundPathNavigation(Mob mob, Level level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        super.createPathFinder(maxVisitedNodes);
        state = new AsyncNavigationState();
        // Dolphins use the breaching swim solve.
        Workers.Kind kind = mob.is(EntityTypes.DOLPHIN) ? Workers.Kind.SWIM_BREACHING : Workers.Kind.SWIM;
        return new AsyncPathFinder(state, nodeEvaluator, maxVisitedNodes, kind);
    }

    /**
     * Parks the mover while its path is unresolved, then resumes on the new route.
     */
    @Override
    public void tick() {
        // While a stub path is pending, the mob's tick counter still advances but movement is
        // skipped.
        PendingPath job = state.find(path);
        if (job != null) {
            if (!job.done) {
                // The wait is abandoned after 40 ticks, or at once if async pathfinding is turned
                // off, and the mob drops its path.
                if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                    path = null;
                    state.remove(job);
                } else {
                    tick++;
                    return;
                }
            } else {
                state.remove(job);
                // The finished route is adopted through moveTo, so the ModelEngine snapping in
                // moveTo applies to it as well.
                moveTo(job.result, speedModifier);
            }
        }
        super.tick();
    }

    /**
     * Adopts a finished route, otherwise treats the handle as the real path.
     */
    @Override
    public boolean moveTo(Path newPath, double speedModifier) {
        PendingPath job = state.find(newPath);
        if (job != null) {
            if (!job.done) {
                // An unfinished stub is stored as the current path, which makes tick,
                // followThePath and shouldRecomputePath treat the mob as waiting.
                path = newPath;
                this.speedModifier = speedModifier;
                // Re-arm stuck detection from the current position while the solve runs.
                lastStuckCheck = tick;
                lastStuckCheckPos = getTempMobPos();
                return true;
            }
            newPath = job.result;
            state.remove(job);
        }
        if (meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, path, mob);
        }
        return super.moveTo(newPath, speedModifier);
    }

    /**
     * Keeps following only once the async route has been adopted.
     */
    @Override
    protected void followThePath() {
        if (state.find(path) != null) {
            return;
        }
        if (!meg) {
            super.followThePath();
            return;
        }
        Vec3 mobPos = this.getTempMobPos();
        // Example: width 0.6 gives 0.75 - 0.3 = 0.45; width 1.0 gives 0.5.
        this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;
        if (MegSupport.shouldAdvance(this.path, this.mob, mobPos, this.maxDistanceToWaypoint,
                this.canCutCorner(this.path.getNextNode().type), this::canMoveDirectly)) {
            this.path.advance();
        }
        this.doStuckDetection(mobPos);
    }

    /**
     * Never recomputes while an async plan is in flight.
     */
    @Override
    public boolean shouldRecomputePath(BlockPos pos) {
        // Replanning is blocked while the current path is a pending stub, so a waiting mob does
        // not queue a second solve.
        return state.find(path) == null && super.shouldRecomputePath(pos);
    }

    @Override
    public CompletableFuture<Path> getPathFuture(Path path) {
        return state.future(path);
    }
}
