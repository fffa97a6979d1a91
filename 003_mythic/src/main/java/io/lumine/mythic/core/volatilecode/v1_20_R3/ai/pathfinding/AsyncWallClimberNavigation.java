package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationSpider;
import net.minecraft.world.level.World;
import net.minecraft.world.level.pathfinder.PathEntity;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.phys.Vec3D;

/**
 * Navigation for climbers whose paths are computed off-thread.
 *
 * <p>For ModelEngine mobs, node advancing goes through {@code MegSupport.shouldAdvance}.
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
        super.a(maxVisitedNodes);
        state = new AsyncNavigationState();
        return new AsyncPathFinder(state, this.o, maxVisitedNodes, Workers.Kind.WALK);
    }

    @Override
    public void c() {
        PendingPath pending = state.find(c);
        if (pending != null) {
            if (pending.done) {
                // The path has arrived: apply it.
                state.remove(pending);
                a(pending.result, d);
            } else if (!AsyncPathfinding.enabled() || ++pending.waited > 40) {
                // Give up once async pathfinding is off or after 40 ticks of waiting.
                c = null;
                state.remove(pending);
            } else {
                e++;
                return;
            }
        }
        super.c();
    }

    @Override
    public boolean a(PathEntity newPath, double speedModifier) {
        PendingPath pending = state.find(newPath);
        if (pending != null) {
            if (pending.done) {
                newPath = pending.result;
                state.remove(pending);
            } else {
                this.c = newPath;
                this.d = speedModifier;
                this.f = e;
                this.g = b();
                return true;
            }
        }

        // ModelEngine mobs start a new path at its node closest to them.
        if (this.meg && newPath != null && MegSupport.overrideMoveTo()) {
            MegSupport.snapToClosestNode(newPath, this.c, this.a);
        }
        return super.a(newPath, speedModifier);
    }

    @Override
    protected void k() {
        if (state.find(this.c) != null) {
            return;
        }
        if (!this.meg) {
            super.k();
            return;
        }
        Vec3D mobPos = this.b();
        // Waypoint reach is dg() halved when dg() exceeds 0.75, else 0.75 minus half of it; dg()
        // 0.6 gives 0.45, 2.0 gives 1.0.
        this.l = this.a.dg() > 0.75F ? this.a.dg() / 2.0F : 0.75F - this.a.dg() / 2.0F;
        if (MegSupport.shouldAdvance(this.c, this.a, mobPos, this.l, this.b(this.c.h().l), this::a)) {
            this.c.a();
        }
        this.b(mobPos);
    }

    @Override
    public boolean b(BlockPosition pos) {
        // Nothing counts while a path is still pending.
        return state.find(this.c) == null && super.b(pos);
    }

    @Override
    public CompletableFuture<PathEntity> getPathFuture(PathEntity pathentity) {
        return state.future(pathentity);
    }

}
