/*
 * Flying navigation whose AsyncPathFinder returns a stub path at once and computes the real path
 * on a worker. The stub is held but not followed. Each c() call checks the stub's PendingPath in
 * the shared AsyncNavigationState, waits while it runs, then installs the result or drops the
 * path.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationFlying;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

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
        // Each new pathfinder gets a fresh state, shared with the AsyncPathFinder so that the
        // stubs it registers can be found here.
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.FLY);
    }

    @Override
    public void c() {
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // While the job runs, each call bumps waited and e and returns; once waited passes
                // 40, or async pathfinding is off, the path is cleared and the job forgotten.
                if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
                    this.e++;
                    return;
                }
                this.c = null;
                this.state.remove(job);
            } else {
                this.state.remove(job);
                this.a(job.result, this.d);
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            // For a stub still computing, the stub and speed are stored and f and g updated
            // without calling the base method, so that c() can resolve it later.
            if (!job.done) {
                this.c = newPath;
                this.d = speedModifier;
                this.f = this.e;
                this.g = this.b();
                return true;
            }
            newPath = job.result;
            this.state.remove(job);
        }
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        }
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void k() {
        // No following while the current path is a pending stub.
        if (this.state.find(this.c) != null) {
            return;
        }
        if (!this.meg) {
            super.k();
            return;
        }
        Vec3D mobPos = this.b();
        // Worked values: a dj() of 0.6 gives 0.75 - 0.3 = 0.45; a dj() of 1.4 gives 0.7.
        this.l = this.a.dj() > 0.75F ? this.a.dj() / 2.0F : 0.75F - this.a.dj() / 2.0F;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l,
                this.b(this.c.h().l), (from, to) -> this.a(from, to))) {
            this.c.a();
        }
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
