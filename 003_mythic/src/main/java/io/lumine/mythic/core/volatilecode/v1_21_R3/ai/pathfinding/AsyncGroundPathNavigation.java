package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.Navigation;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Twin of {@link Navigation} whose path searches run off the main thread.
 *
 * <p>{@link AsyncPathFinder} hands back a stub {@link PathEntity} while the search
 * runs; this navigation holds that stub and swaps in the real path once the job
 * is done. With {@code meg} set, path following goes through {@link MegSupport}.</p>
 */
public final class AsyncGroundPathNavigation extends Navigation implements AsyncNavigation {

    /**
     * Created in a(int), which the superclass constructor is expected to call, so the field is set
     * before the first tick.
     */
    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncGroundPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        // The superclass call still builds the evaluator in o, and the async finder reuses that
        // evaluator.
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.WALK);
    }

    // ========================================================================
    // Tick — adds a wait-for-async check before running vanilla's pathfinding
    // ========================================================================

    @Override
    public void c() {
        // The job is found only while the current path is the identical stub object that this
        // navigation's finder handed out.
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // Give up on a job that takes longer than 40 ticks, so a
                // never-resolving job can't freeze this mob's pathing.
                if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                    // Clearing the path lets super.c() run with no stub, so normal re-pathing can
                    // take over.
                    this.c = null;
                    this.state.remove(job);
                } else {
                    // The tick counter is still advanced so that stuck-timing comparisons stay
                    // consistent once the real path arrives.
                    this.e++; // keep the tick counter running while waiting
                    return;
                }
            } else {
                this.state.remove(job);
                // Re-entering a(PathEntity, double) with the real path applies the MEG snap and
                // the vanilla setup, and the job is already gone.
                this.a(job.result, this.d);
            }
        }
        super.c(); 
    }

    // ========================================================================
    // setPath — holds a pending stub until its job is done
    // ========================================================================

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            // The stub is adopted without super.a(), which would otherwise treat a one-node path
            // as already finished.
            if (!job.done) {
                this.c = newPath;
                this.d = speedModifier;
                this.f = this.e;
                this.g = this.b();
                return true;
            }
            newPath = job.result; // the real path, or null when none was found
            this.state.remove(job);
        }
        // The snap uses this.c, which at this point is the previous path or stub and not newPath.
        if (this.meg && newPath != null && MegSupport.overrideMoveTo())
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        return super.a(newPath, speedModifier);
    }

    // ========================================================================
    // j() -- path following with MEG override
    // ========================================================================

    @Override
    protected void j() {
        // Same reasoning as the pending check in c() — a pending job's stub
        // must not be followed.
        if (this.state.find(this.c) != null)
            return;

        // Vanilla path: skip MEG overrides
        if (!this.meg) {
            super.j();
            return;
        }

        // MEG path: closer-node check with vanilla-style path re-creation
        Vec3D mobPos = this.b();
        // Example: a width of 0.6 gives 0.75 − 0.3 = 0.45, and a width of 2.0 gives 2.0 / 2 = 1.0.
        this.l = this.a.dq() > 0.75F ? this.a.dq() / 2.0F : 0.75F - this.a.dq() / 2.0F;

        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l,
                this.b(this.c.h().l), (start, end) -> this.a(start, end)))
            this.c.a();

        // Stuck detection runs with the position that was sampled before advancing.
        this.b(mobPos);
    }

    // ========================================================================
    // b(BlockPosition) -- skipped while an async path is pending
    // ========================================================================

    /**
     * Always {@code false} while an async path is pending; otherwise vanilla's answer.
     */
    @Override
    public boolean b(BlockPosition pos) {
        // Returning false here stops vanilla from deciding to recompute a path against a stub.
        return this.state.find(this.c) == null && super.b(pos);
    }

    // ========================================================================
    // Public API
    // ========================================================================

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity current) {
        // An already-completed future is returned for paths that are not pending stubs, and that
        // includes null.
        return this.state.future(current);
    }
}
