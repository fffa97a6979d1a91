/*
 * Water-bound navigation that hands path searches to AsyncPathFinder and tracks the placeholder
 * paths it returns in an AsyncNavigationState. moveTo holds a placeholder until its search ends,
 * tick applies the result or gives up after 40 ticks, and followThePath and shouldRecomputePath
 * wait while a search is pending. The search kind is chosen once per path finder from the entity
 * type, and the MEG flag switches on node snapping and MegSupport's waypoint advancing.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * Off-thread path searches for water-bound mobs. Dolphins use the breaching swim search,
 * other mobs the plain swim search.
 */
public final class AsyncWaterBoundPathNavigation extends WaterBoundPathNavigation implements AsyncNavigation {

    /**
     * Left without an initializer because createPathFinder fills it in; each call to
     * createPathFinder starts a fresh, empty state.
     */
    private AsyncNavigationState state;

    private final boolean meg;

    public AsyncWaterBoundPathNavigation(Mob mob, Level level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // Invoked so the superclass sets nodeEvaluator, which is passed to the async finder; its
        // own PathFinder is thrown away.
        super.createPathFinder(maxVisitedNodes);
        state = new AsyncNavigationState();

        // Only dolphins get the breaching swim search; every other mob uses the plain swim search.
        Workers.Kind kind = mob.is(EntityType.DOLPHIN) ? Workers.Kind.SWIM_BREACHING : Workers.Kind.SWIM;
        return new AsyncPathFinder(state, this.nodeEvaluator, maxVisitedNodes, kind);
    }

    @Override
    public void tick() {
        PendingPath job = state.find(path);

        if (job != null) {
            // A pending search freezes the mob: the tick counter advances but super.tick does not
            // run. On the 41st waiting tick, or once async is off, the placeholder is cleared.
            if (!job.done) {
                // Wait up to 40 ticks for the search while async is enabled, otherwise drop the path.
                if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
                    this.tick++;
                    return;
                }

                this.path = null;
                state.remove(job);
            } else {
                // Removing the job first means moveTo treats the result as a normal path.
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
                // Resetting the stuck-check time and position keeps the wait from being read as
                // the mob being stuck.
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
        // A pending placeholder has no real nodes to follow yet.
        if (state.find(path) != null) {
            return;
        }

        if (!meg) {
            super.followThePath();
            return;
        }

        Vec3 mobPos = this.getTempMobPos();
        // Example: a mob 0.9 wide gets 0.45; a mob 0.5 wide gets 0.75 - 0.25 = 0.5.
        this.maxDistanceToWaypoint = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;

        if (MegSupport.shouldAdvance(this.path, this.mob, mobPos, this.maxDistanceToWaypoint, this.canCutCorner(this.path.getNextNode().type), this::canMoveDirectly)) {
            this.path.advance();
        }

        this.doStuckDetection(mobPos);
    }

    @Override
    public boolean shouldRecomputePath(BlockPos pos) {
        // Returns false while a search is pending, so the placeholder is not recomputed
        // mid-search.
        return state.find(path) == null && super.shouldRecomputePath(pos);
    }

    @Override
    public CompletableFuture<Path> getPathFuture(Path path) {
        return state.future(path);
    }
}
