/*
 * Flying navigation in which AsyncPathFinder hands out a one-node stub path while the real search
 * runs on a worker; the two share one AsyncNavigationState. A stub passed to a(path, speed) is
 * held as the current path, and each d() tick checks its job, installing the finished result or
 * dropping the path after 40 waiting ticks. While the current path is a stub, k() and
 * b(BlockPosition) do nothing. With meg set, paths are snapped and nodes advanced through
 * MegSupport.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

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
    protected Pathfinder a(int i) {
        // The base call's Pathfinder is discarded, and each new finder gets a fresh state.
        super.a(i);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, i, Workers.Kind.FLY);
    }

    @Override
    public void d() {
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // If async is off, or this job has been polled more than 40 times, the stub is
                // abandoned and super.d() runs with no path.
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
        super.d();
    }

    @Override
    public boolean a(PathEntity newPath, double speed) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            if (!job.done) {
                // While the job is pending, the stub is kept as c with its speed, the base install
                // is skipped and true is returned.
                this.c = newPath;
                this.d = speed;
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
        return super.a(newPath, speed);
    }

    @Override
    protected void k() {
        if (this.state.find(this.c) != null) {
            return;
        }
        if (!this.meg) {
            super.k();
            return;
        }
        Vec3D vec3 = this.b();
        // Example: dF() of 1.0 gives 0.5, and dF() of 0.6 gives 0.75 - 0.3 = 0.45.
        this.l = this.a.dF() > 0.75f ? this.a.dF() / 2.0f : 0.75f - this.a.dF() / 2.0f;
        if (MegSupport.shouldAdvance(this.c, this.a, vec3, this.l, this.b(this.c.h().l), this::a)) {
            this.c.a();
        }
        this.b(vec3);
    }

    @Override
    public boolean b(BlockPosition destination) {
        return this.state.find(this.c) == null && super.b(destination);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity stub) {
        return this.state.future(stub);
    }
}
