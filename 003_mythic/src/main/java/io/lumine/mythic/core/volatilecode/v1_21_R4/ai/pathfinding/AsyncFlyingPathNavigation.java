/*
 * Flying navigation whose searches run through AsyncPathFinder on FLY workers. While a search is
 * pending, its stub is held as the current path: c() returns early, j() does nothing and b(pos)
 * answers false. A finished search is installed through a(PathEntity, double). A search is
 * abandoned after 40 waits or once async pathfinding is disabled. The state is created in a(int),
 * and every other method reads it.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationFlying;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Flying counterpart of {@link AsyncGroundPathNavigation}.
 */
public final class AsyncFlyingPathNavigation extends NavigationFlying implements AsyncNavigation {

    /**
     * When true, paths are snapped through MegSupport and node advancement is decided there.
     */
    private final boolean meg;
    private AsyncNavigationState state;

    public AsyncFlyingPathNavigation(EntityInsentient mob, World level, boolean meg) {
        super(mob, level);
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);
        this.state = new AsyncNavigationState();
        // Handing over this navigation's state lets searches register their stubs where c(), j()
        // and b(pos) look them up.
        return new AsyncPathFinder(this.state, this.o, maxVisitedNodes, Workers.Kind.FLY);
    }

    @Override
    public void c() {
        PendingPath pending = this.state.find(this.c);
        if (pending != null) {
            if (!pending.done) {
                // waited counts calls to c(); on the 41st call with the search still pending, the
                // path and its entry are dropped.
                if (!AsyncPathfinding.enabled() || ++pending.waited > 40) {
                    this.c = null;
                    this.state.remove(pending);
                } else {
                    // The method returns before super.c(), so the inherited tick logic is skipped
                    // while waiting.
                    ++this.e;
                    return;
                }
            } else {
                this.state.remove(pending);
                // The result is routed through the override below with the stored speed d.
                a(pending.result, this.d);
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        // A pending stub is kept with its speed and e/b() snapshot and true is returned; a
        // finished stub is replaced by its result.
        PendingPath pending = this.state.find(newPath);
        if (pending != null) {
            if (!pending.done) {
                this.c = newPath;
                this.d = speedModifier;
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
        if (this.state.find(this.c) != null) return;
        if (!this.meg) {
            super.j();
            return;
        }
		Vec3D mobPos = b();
        // Example: dq() of 1.2 gives 0.6; dq() of 0.5 gives 0.75 − 0.25 = 0.5.
        this.l = this.a.dq() > 0.75F ? (this.a.dq() / 2.0F) : (0.75F - this.a.dq() / 2.0F);
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, b(this.c.h().l), (from, to) -> this.a(from, to))) {
            this.c.a();
        }
        // Runs whether or not the node advanced.
        b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        if (this.state.find(this.c) != null) return false;
        return super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        // A path that is not pending comes back as an already completed future; a pending one is
        // marked awaited, so the worker still runs it after eviction.
        return this.state.future(path);
    }
}
