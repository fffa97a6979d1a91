package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationSpider;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * A {@link NavigationSpider} whose paths are computed on the async pathfinding pool.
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
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        // Each rebuild of the pathfinder creates a new state, so paths pending from before are no
        // longer found.
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void c() {
        // A null job means the current path is a normal one, and the vanilla tick runs as usual.
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (job.done) {
                this.state.remove(job);
                this.a(job.result, this.d); /* Hand over the finished path. */
            } else if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
                ++this.e;
                return; /* The path is still being computed. */
            } else {
                // After a timeout, or once the feature is off, the stub is dropped and vanilla
                // ticking runs with no path.
                this.c = null;
                this.state.remove(job);
            }
        }
        super.c();
    }

    /**
     * When a stub of a pending search is passed in, true is returned even though no real path
     * exists yet.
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
                // The timing and position fields are reset as a fresh path start would, so the
                // wait is not counted as being stuck.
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
        // For a width of 0.6: 0.6 <= 0.75, so 0.75 - 0.3 gives 0.45; for a width of 2.0, 2.0/2
        // gives 1.0.
        this.l = this.a.dq() > 0.75F ? this.a.dq() / 2.0F : 0.75F - this.a.dq() / 2.0F;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l), this::a)) {
            this.c.a();
        }
        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // Returns false while a search is pending.
        return this.state.find(this.c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return this.state.future(path);
    }
}
