package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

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
 * A {@link NavigationGuardian} whose paths are computed on the async pathfinding pool.
 *
 * <p>The pathfinder kind is chosen from the mob's entity type when the pathfinder is built:
 * one entity type uses the breaching water evaluator, all others the plain one.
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
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        Workers.Kind kind = this.a.an() == EntityTypes.I ? Workers.Kind.SWIM_BREACHING : Workers.Kind.SWIM;
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, kind);
    }

    /**
     * Same wait protocol as in the wall climber: at most 40 ticks, then fall back to vanilla
     * ticking with no path.
     */
    @Override
    public void c() {
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (job.done) {
                this.state.remove(job);
                this.a(job.result, this.d); /* Hand over the finished path. */
            } else if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
                ++this.e;
                return; /* The path is still being computed. */
            } else {
                this.c = null;
                this.state.remove(job);
            }
        }
        super.c();
    }

    /**
     * A stub of a pending search is stored as the current path and true is returned before any
     * path exists.
     */
    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            if (job.done) {
                newPath = job.result;
                this.state.remove(job);
            } else {
                /* Still computing: keep the placeholder as the current path until the result arrives. */
                this.c = newPath;
                this.d = speedModifier;
                this.f = this.e;
                this.g = this.b();
                return true;
            }
        }
        /* With MEG's overrideMoveTo, start the new path at the node nearest the mob. */
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        }
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void j() {
        /* Don't move along a path that is still being computed. */
        if (this.state.find(this.c) != null) {
            return;
        }
        if (!this.meg) {
            super.j();
            return;
        }
        /* Inherited moveMob with MEG's node advance check. */
        Vec3D mobPos = this.b();
        // For a width of 0.6 this gives 0.45; for a width of 2.0 it gives 1.0.
        this.l = this.a.dq() > 0.75F ? this.a.dq() / 2.0F : 0.75F - this.a.dq() / 2.0F;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l), this::a)) {
            this.c.a();
        }
        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // Returns false while the current path is still a pending stub.
        return this.state.find(this.c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return this.state.future(path);
    }
}
