package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.Navigation;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Ground navigation whose paths are computed asynchronously by
 * {@link AsyncPathFinder}. The {@code meg} flag enables the
 * {@link MegSupport} node snapping and node advancing.
 */
public final class AsyncGroundPathNavigation extends Navigation implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncGroundPathNavigation(EntityInsentient entity, World world, boolean meg) {
        super(entity, world);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void d() {
        // While the current path is a placeholder, the normal tick is skipped. After 40 waits, or
        // once async pathfinding is disabled, the placeholder is dropped and the path cleared.
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // Wait for the pending path for up to 40 ticks before dropping it.
                if (AsyncPathfinding.enabled() && ++job.waited <= 40) {
                    this.e++; // keep the navigation's tick counter advancing while waiting
                    return;
                }
                this.c = null;
                this.state.remove(job);
            } else {
                this.state.remove(job);
                // A finished job's real path is installed through a() with the stored speed, and
                // then the normal tick runs on it.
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
                // Install the placeholder as the current path; the real result is swapped in when ready.
                this.c = newPath;
                this.d = speedModifier;
                // These fields are set as super.a() would set them, so the navigation's progress
                // checks measure from when the placeholder was installed.
                this.f = this.e;
                this.g = this.b();
                return true;
            }
            // A job that is already done is unwrapped here, so the superclass never receives a
            // placeholder.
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
        // Don't follow a placeholder path.
        if (this.state.find(this.c) != null) {
            return;
        }

        if (!this.meg) {
            super.k();
            return;
        }

        Vec3D mobPos = this.b();
        // The advance threshold: half the mob's width when wider than 0.75, otherwise 0.75 minus
        // half the width. For example, a width of 0.6 gives 0.45.
        this.l = this.a.ds() > 0.75F ? this.a.ds() / 2.0F : 0.75F - this.a.ds() / 2.0F;

        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l), (e1, e2) -> this.a(e1, e2))) {
            this.c.a();
        }
        this.b(mobPos);
    }

    /**
     * Not applied while a placeholder path is pending.
     */
    @Override
    public boolean b(BlockPosition pos) {
        // Returns false while a placeholder is pending.
        return this.state.find(this.c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return this.state.future(path);
    }
}
