/*
 * Walking navigation built on an AsyncPathFinder of kind WALK, with the same stub handling as the
 * flying navigation. A stub is stored without being followed, and c() waits for its PendingPath,
 * then installs the finished path or gives up.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.Navigation;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

public final class AsyncGroundPathNavigation extends Navigation implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncGroundPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void c() {
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // waited counts calls across ticks; the early return skips the inherited c() while
                // the search runs, with e still advanced.
                if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
                    this.e++;
                    return;
                }
                this.c = null;
                this.state.remove(job);
            } else {
                this.state.remove(job);
                // The job leaves the state before its result is handed to a(result, d), reusing
                // the speed stored when the stub arrived.
                this.a(job.result, this.d);
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            if (!job.done) {
                this.c = newPath;
                this.d = speedModifier;
                this.f = this.e;
                this.g = this.b();
                return true;
            }
            // A finished job swaps the stub for the computed path, which is null when the task
            // never set it.
            newPath = job.result;
            this.state.remove(job);
        }
        // When meg is set and MegSupport.overrideMoveTo() agrees, snapToClosestNode adjusts the
        // new path before the base method takes it.
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        }
        return super.a(newPath, speedModifier);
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
        Vec3D mobPos = this.b();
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
        // Delegates to the state: a pending stub yields its future and marks it awaited, and any
        // other path yields an already completed one.
        return this.state.future(path);
    }
}
