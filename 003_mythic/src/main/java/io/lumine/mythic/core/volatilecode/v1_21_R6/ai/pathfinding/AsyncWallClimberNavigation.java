package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationSpider;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Async variant of {@link NavigationSpider}.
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
        super.a(maxVisitedNodes); // primes the node evaluator
        this.state = new AsyncNavigationState();
        return new AsyncPathFinder(state, o, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void d() {
        // Install a finished result; wait up to 40 ticks for an unfinished one,
        // then drop it.
        PendingPath pending = state.find(c);
        if (pending != null) {
            if (pending.done) {
                state.remove(pending);
                a(pending.result, d);
            } else if (!AsyncPathfinding.enabled() || ++pending.waited > 40) {
                c = null;
                state.remove(pending);
            } else {
                // Counts the tick the same way super.d() would, so stuck detection keeps using
                // tick counts that still advance while waiting.
                e++;
                return;
            }
        }
        super.d();
    }

    /**
     * While the worker has not finished, the stub is kept as the current path
     * and reported as accepted; a finished job installs its result instead.
     */
    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath pending = state.find(newPath);
        if (pending != null) {
            if (pending.done) {
                newPath = pending.result;
                state.remove(pending);
            } else {
                // Mirrors what super.a records for a newly accepted path, so stuck detection
                // starts from the moment of the request.
                c = newPath;
                d = speedModifier;
                f = e;
                g = b();
                return true;
            }
        }
        if (meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, c, a);
        }
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void k() {
        if (state.find(c) != null) {
            return; // nothing to follow while the path is being computed
        }
        if (!meg) {
            super.k();
            return;
        }

        Vec3D mobPos = b();
        // Waypoint tolerance: a 0.6-wide mob gets 0.75 - 0.3 = 0.45, a 2.0-wide mob gets 1.0.
        l = a.dA() > 0.75F ? a.dA() / 2.0F : 0.75F - a.dA() / 2.0F;
        if (MegSupport.shouldAdvance(c, a, mobPos, l, b(c.h().l), (from, to) -> a(from, to))) {
            c.a();
        }
        b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // No position is accepted while a path is still being computed.
        return state.find(c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity stub) {
        return state.future(stub);
    }

}
