package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.Navigation;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * {@link Navigation} that asks {@link AsyncPathFinder} for paths. While a search is pending, its
 * stub path is kept as the current path and path following is paused; once the search finishes,
 * the real result is installed through {@link #a(PathEntity, double)}.
 */
public final class AsyncGroundPathNavigation extends Navigation implements AsyncNavigation {

    /**
     * When set, path installation and node advancing go through MegSupport.
     */
    private final boolean meg;
    private AsyncNavigationState state;

    public AsyncGroundPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        // The parent call is still made so that it creates this.o, the evaluator handed to
        // AsyncPathFinder.
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void c() {
        // 40 waits is about two seconds at 20 ticks per second; each wait bumps the tick counter e
        // so the stuck timing keeps moving.
        PendingPath pending = this.state.find(this.c);
        if (pending != null) {
            if (!pending.done) {
                if (!AsyncPathfinding.enabled() || ++pending.waited > 40) {
                    // give up on a search that is disabled or took too long
                    this.c = null;
                    this.state.remove(pending);
                } else {
                    ++this.e;
                    return;
                }
            } else {
                this.state.remove(pending);
                // install the finished path through the override below
                a(pending.result, this.d);
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        // a stub of a pending search: keep it until the search finishes, otherwise install its result
        PendingPath pending = this.state.find(newPath);
        if (pending != null) {
            if (!pending.done) {
                this.c = newPath;
                this.d = speedModifier;
                // The stuck-timer fields are reset so a waiting mob is not treated as stuck.
                this.f = this.e;
                this.g = b();
                return true;
            }
            newPath = pending.result;
            this.state.remove(pending);
        }
        // let MegSupport snap the path when it overrides movement
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        }
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void j() {
        // Node following is paused while the current path is a pending stub.
        if (this.state.find(this.c) != null) return;
        if (!this.meg) {
            super.j();
            return;
        }
		Vec3D mobPos = b();
        // Threshold for reaching a node: width 1.0 gives 0.5, width 0.6 gives 0.45.
        this.l = this.a.dq() > 0.75F ? (this.a.dq() / 2.0F) : (0.75F - this.a.dq() / 2.0F);
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, b(this.c.h().l), (from, to) -> this.a(from, to))) {
            this.c.a();
        }
        b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // While a search is pending, no block change can invalidate the path.
        if (this.state.find(this.c) != null) return false;
        return super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        // Returns a future that is already complete for a path that is not a pending stub.
        return this.state.future(path);
    }
}
