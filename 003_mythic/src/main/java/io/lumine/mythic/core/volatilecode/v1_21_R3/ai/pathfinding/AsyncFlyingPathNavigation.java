package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationFlying;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Twin of {@link AsyncGroundPathNavigation} for {@link NavigationFlying}.
 */
public final class AsyncFlyingPathNavigation extends NavigationFlying implements AsyncNavigation {

    /**
     * Created in a(int), which the superclass constructor is expected to call, so it is set before
     * any tick runs.
     */
    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncFlyingPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        // The superclass call still sets up the evaluator in o, which the async finder then uses.
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.FLY);
    }

    // ========================================================================
    // Tick — identical flow to AsyncGroundPathNavigation
    // ========================================================================

    @Override
    public void c() {
        // An identity lookup: the lookup finds a job only while the current path is still a stub
        // this navigation handed out.
        PendingPath job = this.state.find(this.c);
        if (job != null) {
            if (!job.done) {
                // Give up on a job that takes longer than 40 ticks, so a
                // never-resolving job can't freeze this mob's pathing.
                if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
                    // After a timeout, or when async is off, the stub is cleared so that super.c()
                    // can plan again.
                    this.c = null;
                    this.state.remove(job);
                } else {
                    this.e++; // keep the tick counter running while waiting
                    return;
                }
            } else {
                this.state.remove(job);
                // The finished path goes through a(PathEntity, double), which removes nothing more
                // here because the job is already removed, then applies the MEG snap.
                this.a(job.result, this.d);
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = this.state.find(newPath);
        if (job != null) {
            // The stub is stored directly with the timing fields that vanilla sets, so that stuck
            // detection counts from now.
            if (!job.done) {
                this.c = newPath;
                this.d = speedModifier;
                this.f = this.e;
                this.g = this.b();
                return true;
            }
            // The result may be null when no path was found, and in that case super.a() clears
            // navigation.
            newPath = job.result;
            this.state.remove(job);
        }
        if (this.meg && newPath != null && MegSupport.overrideMoveTo())
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        return super.a(newPath, speedModifier);
    }

    // ========================================================================
    // j() -- path following with MEG override
    // ========================================================================

    @Override
    protected void j() {
        // Same reasoning as AsyncGroundPathNavigation.j() — a pending job's stub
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
        // Reach threshold: for a width of 0.6 it is 0.75 − 0.3 = 0.45, and for a width of 2.0 it
        // is 1.0.
        this.l = this.a.dq() > 0.75F ? this.a.dq() / 2.0F : 0.75F - this.a.dq() / 2.0F;

        // The next node's position comes from the node that the path's current index points to.
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l,
                this.b(this.c.h().l), (start, end) -> this.a(start, end)))
            this.c.a();

        this.b(mobPos);
    }

    // ========================================================================
    // Guards — skip all sync work while an async path is pending
    // ========================================================================

    /**
     * Always {@code false} while an async path is pending; otherwise vanilla's answer.
     */
    @Override
    public boolean b(BlockPosition pos) {
        // While a path is pending, every position check returns false, which suppresses vanilla
        // path re-creation.
        return this.state.find(this.c) == null && super.b(pos);
    }

    // ========================================================================
    // Public API
    // ========================================================================

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity current) {
        // When no job is pending, the returned future is already complete and holds the given path
        // unchanged.
        return this.state.future(current);
    }
}
