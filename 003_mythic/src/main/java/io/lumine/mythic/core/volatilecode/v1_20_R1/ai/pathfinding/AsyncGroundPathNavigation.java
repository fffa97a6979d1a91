package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.Navigation;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * {@link Navigation} with the node search moved onto the Mythic worker pool through an
 * {@link AsyncPathFinder}.
 *
 * <p>While a search is pending the navigation holds a placeholder path and waits up to 40 ticks for the
 * result; if async pathfinding gets disabled or the wait runs out, the placeholder is dropped and the
 * normal navigation tick takes over.
 */
public final class AsyncGroundPathNavigation extends Navigation
        implements AsyncNavigation {

    /**
     * Created in the pathfinder factory the superclass constructor calls, so it is set before any
     * navigation tick.
     */
    private AsyncNavigationState state;
    /**
     * Whether the {@link MegSupport} movement handling applies.
     */
    private final boolean meg;

    public AsyncGroundPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        // Lets the superclass set up the node evaluator in o
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void c() {
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // The counter is per job, so each new request gets its own 40-tick wait before the
                // stub is dropped.
                if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                    // Async disabled or waited too long: drop the tentative path
                    this.c = null;
                    this.state.remove(job);
                } else {
                    ++this.e; // Keep the tick counter running while we wait
                    return;
                }
            } else {
                this.state.remove(job);
                // The finished result goes through a() with the stored speed; a null result is
                // handled by the normal path logic.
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
        // Snapping uses the current path c, so it must run before super.a replaces it.
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        }
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void k() {
        // Don't follow the stub while the search is pending
        if (this.state.find(this.c) != null) {
            return;
        }
        if (!this.meg) {
            super.k();
            return;
        }
        Vec3D mobPos = this.b();
        // Node-reach distance: width 1.4 gives 0.7, width 0.6 gives 0.75 - 0.3 = 0.45.
        this.l = this.a.dd() > 0.75F ? this.a.dd() / 2.0F : 0.75F - this.a.dd() / 2.0F;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l,
                this.b(this.c.h().l), (from, to) -> this.a(from, to))) {
            this.c.a();
        }
        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // Never while a search is pending
        return this.state.find(this.c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        // Paths that are not pending come back as an already completed future.
        return this.state.future(path);
    }
}
