/*
 * Spider-type navigation whose path searches run through an AsyncPathFinder. While a search is
 * unfinished, its stub path sits in c and is tracked in the AsyncNavigationState that this
 * navigation shares with its path finder. The tick, path acceptance, path following and b all
 * check that state before any vanilla work. The meg flag switches acceptance and following to the
 * ModelEngine-aware logic in MegSupport.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationSpider;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * {@link NavigationSpider} whose paths are computed by an {@link AsyncPathFinder}.
 */
public final class AsyncWallClimberNavigation extends NavigationSpider implements AsyncNavigation {
    private AsyncNavigationState state;
    private final boolean meg;

    public AsyncWallClimberNavigation(EntityInsentient mob, World level, boolean meg) {
        super(
                mob,
                level
        );
        this.meg = meg;
    }

    @Override
    protected Pathfinder a(int maxVisitedNodes) {
        super.a(maxVisitedNodes);
        // Each new path finder gets a fresh state, shared between it and this navigation.
        state = new AsyncNavigationState();
        return new AsyncPathFinder(
                state,
                o,
                maxVisitedNodes,
                Workers.Kind.WALK
        );
    }

    @Override
    public void c() {
        // Example: on the first forty waiting ticks, waited becomes 1 to 40 and the tick returns
        // early. On the forty-first, 41 > 40 drops the stub. If pathfinding is disabled, the stub
        // is dropped at once and the count is not raised.
        PendingPath job = state.find(c);
        // Wait up to 40 ticks for a pending path, then drop it
        if (job != null) if (job.done) {
            state.remove(job);
            a(
                    job.result,
                    d
            );
        } else if (!AsyncPathfinding.enabled() || ++job.waited > 40) {
            c = null;
            state.remove(job);
        } else {
            // The tick counter moves on here by hand, since the return skips super.c().
            e++;
            return;
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath job = state.find(newPath);
        if (job != null) if (job.done) {
            newPath = job.result;
            state.remove(job);
        } else {
            // An unfinished stub is taken without the superclass: it becomes the current path,
            // with its speed, the tick and the position recorded. c() swaps in the result later.
            c = newPath;
            d = speedModifier;
            f = e;
            g = b();
            return true;
        }

        if (meg && newPath != null && MegSupport.overrideMoveTo()) MegSupport.snapToClosestNode(
                newPath,
                c,
                a
        );
        return super.a(
                newPath,
                speedModifier
        );
    }

    @Override
    protected void k() {
        if (state.find(c) != null) return;
        if (!meg) {
            super.k();
            return;
        }

        Vec3D mobPos = b();
        // For example, a.dj() of 0.6 gives 0.75 - 0.3 = 0.45, and 1.4 gives 0.7.
        l = a.dj() > 0.75f
                ? a.dj() / 2.0f
                : 0.75f - a.dj() / 2.0f;
        if (MegSupport.shouldAdvance(
                c,
                a,
                mobPos,
                l,
                b(c.h().l),
                (from, to) -> a(
                        from,
                        to
                )
        )) c.a();
        b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // Always false while the current path is still being computed.
        return state.find(c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity path) {
        return state.future(path);
    }
}
