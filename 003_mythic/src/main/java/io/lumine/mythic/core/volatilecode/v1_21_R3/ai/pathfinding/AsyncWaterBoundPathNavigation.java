/*
 * Runs water-bound path searches on worker threads and holds vanilla path following until they
 * finish. The pathfinder factory creates the AsyncNavigationState that the tick, moveTo,
 * node-advance and position-check overrides then query. While the current path is still pending in
 * that state, those overrides wait. With meg set, moveTo and node advance use the
 * ModelEngine-compatible helpers.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Async navigation substituted for {@link NavigationGuardian}.
 *
 * <p>Works like {@link AsyncWallClimberNavigation}; the entity type picks the breaching or
 * plain swim evaluator.
 */
public final class AsyncWaterBoundPathNavigation extends NavigationGuardian implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncWaterBoundPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        // Called first: it builds the node evaluator that is then passed on as this.o.
        super.a(maxVisitedNodes);
        // The only place state is assigned, so every other override relies on this factory having
        // run.
        state = new AsyncNavigationState();
        // Entity type H gets the breaching swim evaluator; every other type gets plain swim.
        final Workers.Kind kind = this.a.aq() == EntityTypes.H ? Workers.Kind.SWIM_BREACHING : Workers.Kind.SWIM;
        return new AsyncPathFinder(state, this.o, maxVisitedNodes, kind);
    }

    @Override
    public void c() {
        // Per tick, a pending job's waited count rises. After 40 skipped ticks, the 41st drops the
        // stub path so vanilla ticking resumes.
        final PendingPath job = state.find(this.c);
        if (job != null) {
            if (job.done) {
                state.remove(job);
                this.a(job.result, this.d);  // starts the finished path
            } else if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                // Async just got disabled, or the result is 2s overdue:
                // fall back to the main-thread solve instead of stalling here.
                this.c = null;
                state.remove(job);
            } else {
                this.e++;  // waiting on the async search: skip this tick
                return;
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        // A still-pending stub becomes the current path with its speed and start tick and
        // position. The method returns true without the vanilla moveTo.
        final PendingPath job = state.find(newPath);
        if (job != null) {
            if (job.done) {
                newPath = job.result;
                state.remove(job);
            } else {
                this.c = newPath;
                this.d = speedModifier;
                this.f = this.e;
                this.g = this.b();  // record the start tick and position
                return true;
            }
        }
        // Before the path starts, its next node index is moved to the node nearest the mob.
        if (meg && newPath != null && MegSupport.overrideMoveTo()) MegSupport.snapToClosestNode(newPath, this.c, this.a);
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void j() {
        if (state.find(this.c) != null) return;  // path solving async, wait
        if (!meg) {
            super.j();
            return;
        }

        final Vec3D mobPos = this.b();
        // Waypoint tolerance: width 1.0 gives 0.5, and width 0.6 gives 0.75 − 0.3 = 0.45.
        this.l = this.a.dq() > 0.75F ? this.a.dq() / 2.0F : 0.75F - this.a.dq() / 2.0F;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l), (from, to) -> this.a(from, to)))
            this.c.a();

        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // Reports false while the current path is still being solved.
        if (state.find(this.c) != null) return false;
        return super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return state.future(path);
    }

}
