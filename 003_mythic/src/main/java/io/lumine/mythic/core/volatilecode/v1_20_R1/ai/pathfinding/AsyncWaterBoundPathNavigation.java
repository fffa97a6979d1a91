/*
 * Water-bound navigation that works like the wall-climber variant: it defers path computation
 * through a shared AsyncNavigationState and treats a returned stub as pending. While pending,
 * ticks are skipped for up to 40 calls, then the request is dropped, and the result is applied
 * once the worker is done. The only difference in behaviour is the evaluator kind, chosen from the
 * mob's entity type when the pathfinder is built. The meg flag turns on ModelEngine snapping and
 * waypoint advancing.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Water-bound (squid-style) navigation. Optionally optimized for ModelEngine, like {@link AsyncGroundPathNavigation}.
 */
public final class AsyncWaterBoundPathNavigation extends NavigationGuardian implements AsyncNavigation {

    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncWaterBoundPathNavigation(EntityInsentient entityinsentient, net.minecraft.world.level.World world, boolean meg) {
        super(entityinsentient, world);
        this.meg = meg;
    }

    /**
     * Builds the state that every other override reads; the superclass result is discarded.
     */
    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        // Mobs whose ae() equals EntityTypes.v get the breaching water evaluator; every other type
        // gets the plain one.
        Workers.Kind kind = this.a.ae() == EntityTypes.v ? Workers.Kind.SWIM_BREACHING : Workers.Kind.SWIM;
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, kind);
    }

    @Override
    public void c() {
        PendingPath pending = this.state.find(this.c);
        if (pending != null) {
            // The counter is incremented before the test, so waiting stops on the 41st tick; the
            // same happens at once if async pathfinding is turned off.
            if (!pending.done) {
                if (AsyncPathfinding.enabled() && ++pending.waited <= 40) {
                    this.e++;
                    return;
                }
                // On giving up, the current path is cleared and the request forgotten, so a late
                // result has nothing to attach to.
                this.c = null;
                this.state.remove(pending);
            } else {
                this.state.remove(pending);
                // The result goes through a(PathEntity, double), which also applies ModelEngine
                // snapping when enabled.
                this.a(pending.result, this.d);
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speed) {
        PendingPath pending = this.state.find(newPath);
        if (pending != null) {
            // Keeps the unfinished stub as the current path and returns true, so callers see
            // success while the worker is still computing.
            if (!pending.done) {
                this.c = newPath;
                this.d = speed;
                this.f = this.e;
                this.g = this.b();
                return true;
            }
            // A finished request replaces the stub with its result, which may be null.
            newPath = pending.result;
            this.state.remove(pending);
        }
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        }
        return super.a(newPath, speed);
    }

    @Override
    protected void k() {
        // Following is skipped while the path is pending, so the mob does not move along an empty
        // stub.
        if (this.state.find(this.c) != null) {
            return;
        }
        if (!this.meg) {
            super.k();
            return;
        }
        Vec3D mobPos = this.b();
        // The tolerance is half of dd() above 0.75, otherwise 0.75 minus half of it: 0.5 gives 0.5
        // and 2.0 gives 1.0.
        this.l = this.a.dd() > 0.75f ? this.a.dd() / 2.0f : 0.75f - this.a.dd() / 2.0f;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l), (from, to) -> this.a(from, to))) {
            this.c.a();
        }
        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition blockposition) {
        // Returns false while a request is outstanding, whatever the block position.
        return this.state.find(this.c) == null && super.b(blockposition);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return this.state.future(path);
    }

}
