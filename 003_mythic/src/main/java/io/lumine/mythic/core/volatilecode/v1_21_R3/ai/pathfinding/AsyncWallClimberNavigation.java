package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationSpider;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Async navigation substituted for {@link NavigationSpider}.
 *
 * <p>Path searches run on the worker pool; with {@code meg} set, path following uses the
 * ModelEngine-compatible node advance.
 */
public final class AsyncWallClimberNavigation extends NavigationSpider implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncWallClimberNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);  // sets up the node evaluator
        state = new AsyncNavigationState();
        // A fresh state is created per finder, and the search kind fixes which per-thread
        // evaluator the worker uses.
        return new AsyncPathFinder(state, this.o, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void c() {
        // A stub path marks a search still in flight. Its job is looked up by the current path
        // identity.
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
                // Advancing the tick counter keeps stuck detection timed while the mob waits for
                // the search.
                this.e++;  // waiting on the async search: skip this tick
                return;
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        final PendingPath job = state.find(newPath);
        if (job != null) {
            if (job.done) {
                newPath = job.result;
                state.remove(job);
            } else {
                // The stub is stored as the current path so that c, j and b can recognise the
                // pending job on later ticks.
                this.c = newPath;
                this.d = speedModifier;
                this.f = this.e;
                this.g = this.b();  // record the start tick and position
                return true;
            }
        }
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
        // Waypoint tolerance is half the width for mobs wider than 0.75. For example, a width of
        // 0.6 gives 0.75 - 0.3 = 0.45.
        this.l = this.a.dq() > 0.75F ? this.a.dq() / 2.0F : 0.75F - this.a.dq() / 2.0F;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l), (from, to) -> this.a(from, to)))
            this.c.a();

        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // While a search is pending, report that the target is not on the path so callers do not
        // treat the stub as real.
        if (state.find(this.c) != null) return false;
        return super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return state.future(path);
    }

}
