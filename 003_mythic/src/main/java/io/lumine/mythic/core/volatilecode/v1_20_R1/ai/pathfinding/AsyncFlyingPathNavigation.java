/*
 * Flying navigation whose path searches run on worker threads. The pathfinder made here returns a
 * placeholder path at once and registers a pending job in state, and every override checks whether
 * the current or incoming path is such a placeholder. While the job runs, the placeholder is held
 * as the current path but not followed. Once the job is done, the real result replaces it through
 * a(PathEntity, double). Waiting more than 40 calls, or async pathfinding being disabled, drops
 * the placeholder so the inherited tick resumes. When meg is set, path application and node
 * advancement go through MegSupport.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationFlying;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * {@link NavigationFlying} with the node search moved onto the Mythic worker pool.
 *
 * <p>See {@link AsyncGroundPathNavigation}; this variant uses the {@link Workers.Kind#FLY} workers.
 */
public final class AsyncFlyingPathNavigation extends NavigationFlying implements AsyncNavigation {

    /**
     * Assigned in a(int), and each new pathfinder gets a fresh state, so jobs registered by an
     * earlier pathfinder are no longer found.
     */
    private AsyncNavigationState state;
    /**
     * Whether the {@link MegSupport} movement handling applies.
     */
    private final boolean meg;

    public AsyncFlyingPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        // Lets the superclass set up the node evaluator in o
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.FLY);
    }

    @Override
    public void c() {
        // find(null) returns null, so with no current path this falls straight through to
        // super.c().
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // waited counts calls made while the job is pending, so the 41st such call drops
                // the placeholder.
                if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                    // Async disabled or waited too long: drop the tentative path
                    this.c = null;
                    this.state.remove(job);
                } else {
                    // Keeps the tick counter advancing even though the rest of the tick is
                    // skipped.
                    ++this.e;
                    return;
                }
            } else {
                this.state.remove(job);
                // The job is removed first, so a() no longer sees the result as pending and
                // applies it normally, including a null left by a failed search.
                a(job.result, this.d); // Apply the finished path
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            if (!job.done) {
                // Search still running: hold the stub as the current path
                this.c = newPath;
                this.d = speedModifier;
                this.f = this.e;
                this.g = this.b();
                return true;
            }
            newPath = job.result;
            this.state.remove(job);
        }
        // c still holds the previous path here, so the snap sees both the old and the new path.
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        }
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void k() {
        // While the current path is a placeholder, no node advancement happens.
        if (this.state.find(this.c) != null) {
            return;
        }
        if (!this.meg) {
            super.k();
            return;
        }
        Vec3D mobPos = this.b();
        // Worked values: dd() of 1.0 gives 0.5, dd() of 0.5 gives 0.75 - 0.25 = 0.5, and dd() of
        // 0.6 gives 0.45.
        this.l = this.a.dd() > 0.75F
                ? this.a.dd() / 2.0F
                : 0.75F - this.a.dd() / 2.0F;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l,
                this.b(this.c.h().l), (from, to) -> this.a(from, to))) {
            this.c.a();
        }
        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // False while a search is pending, whatever pos is.
        return this.state.find(this.c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        // A non-placeholder path yields an already completed future, while a placeholder's job is
        // marked awaited so that an eviction from the ring does not skip its search.
        return this.state.future(path);
    }
}
