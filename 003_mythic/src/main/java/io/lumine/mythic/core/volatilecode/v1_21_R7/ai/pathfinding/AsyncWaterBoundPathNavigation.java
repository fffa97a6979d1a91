/*
 * A water-bound navigation whose path searches run through AsyncPathFinder and return later as
 * PendingPath jobs in an AsyncNavigationState. a(int) builds the state and a finder of the SWIM or
 * SWIM_BREACHING kind. a(PathEntity, double) parks an unfinished stub, d() waits on it each tick
 * and applies the result once done, and k() and b(BlockPosition) hold off while a job is pending.
 * The meg flag adds node snapping and waypoint advancing through MegSupport.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

public final class AsyncWaterBoundPathNavigation extends NavigationGuardian implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncWaterBoundPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        // Mobs of type EntityTypes.L get the breaching water evaluator; every other type gets the
        // plain one.
        Workers.Kind kind = this.a.ay() == EntityTypes.L ? Workers.Kind.SWIM_BREACHING : Workers.Kind.SWIM;
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, kind);
    }

    @Override
    public void d() {
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // Abandons the job when async is off, or once waited passes 40 (the 41st
                // unfinished tick), dropping the path so super.d() sees none.
                if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                    this.c = null;
                    this.state.remove(job);
                } else {
                    // Idle while the search runs, but keep the tick counter advancing.
                    this.e++;
                    return;
                }
            } else {
                this.state.remove(job);
                // Routed through this class's a(PathEntity, double), which runs the meg snap
                // before the superclass takes the finished path.
                this.a(job.result, this.d);
            }
        }
        super.d();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            if (!job.done) {
                // An unfinished stub becomes the current path with speed and tick bookkeeping set,
                // and true returns at once; d() finishes the job later.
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
        if (this.state.find(this.c) != null) {
            return;
        }
        if (!this.meg) {
            super.k();
            return;
        }
        Vec3D mobPos = this.b();
        // For dF() = 0.6 this yields 0.75 - 0.3 = 0.45; for dF() = 1.2 it yields 0.6.
        this.l = this.a.dF() > 0.75F ? this.a.dF() / 2.0F : 0.75F - this.a.dF() / 2.0F;

        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l), (from, to) -> this.a(from, to))) {
            this.c.a();
        }

        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // no destination counts as stable while a search is pending
        return this.state.find(this.c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return this.state.future(path);
    }
}
