/*
 * Flying navigation whose pathfinder returns a one-node stub at once while the real path is
 * computed on a worker. The stub becomes the current path, and its job is found again through a
 * per-navigation AsyncNavigationState. Each tick either waits on the pending job, drops it after
 * too many ticks, or swaps in the finished result. k returns early and b(BlockPosition) returns
 * false while the stub is current.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationFlying;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.PathPoint;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Drop-in replacement for vanilla {@code NavigationFlying} that computes paths off-thread
 * via {@link AsyncPathFinder} while preserving the synchronous API contract.
 */
public final class AsyncFlyingPathNavigation extends NavigationFlying implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncFlyingPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);
        // A fresh state on every call forgets jobs held by the previous one; the Pathfinder
        // returned by super.a is discarded.
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.FLY);
    }

    @Override
    public void c() {
        PendingPath job = state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // still computing: wait up to the limit, then drop the path
                if (AsyncPathfinding.enabled() && ++job.waited <= AsyncNavigationState.MAX_WAIT_TICKS) {
                    this.e++;
                    return;
                }
                this.c = null;
                this.state.remove(job);
            } else {
                // the op is now done, apply it
                this.state.remove(job);
                this.a(job.result, this.d);
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = state.find(newPath);
        if (job != null) {
            if (!job.done) {
                // will set the path eventually, for now re-state fields yet again
                this.c = newPath;
                this.d = speedModifier;
                // Returning true for an unfinished stub lets callers carry on as if the path was
                // accepted; c() applies the real result later.
                this.f = this.e;
                this.g = this.b();
                return true;
            }
            newPath = job.result;
            this.state.remove(job);
        }
        // snap the path start onto the closest node when MEG overrides movement
        if (this.meg && newPath != null && MegSupport.overrideMoveTo())
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void k() {
        if (this.state.find(this.c) != null)
            return;
        if (!this.meg) {
            super.k();
            return;
        }
        Vec3D mobPos = this.b();
        // dg() of 0.6 gives 0.75 - 0.3 = 0.45, and 1.4 gives 0.7; both branches meet at 0.375 when
        // dg() is 0.75.
        this.l = this.a.dg() > 0.75F ? this.a.dg() / 2.0F : 0.75F - this.a.dg() / 2.0F;
        PathPoint nextPoint = this.c.h();
        boolean shouldAdvance = MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(nextPoint.l),
                this::a);
        if (shouldAdvance)
            this.c.a();
        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        return this.state.find(this.c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return this.state.future(path);
    }
}
