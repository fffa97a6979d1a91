/*
 * Defines a pathfinder goal whose a() and b() hold only while the target from mob.j() exists,
 * passes bs(), and gives a target.f(mob) value inside a squared range window. While the goal runs,
 * the target and speed are passed to mob.J().a(...) at start and on every tenth e(). The
 * constructor squares the ranges once, and the non-static inner goal reads them and the speed from
 * this wrapper. a() caches the target, and d() clears it and calls mob.J().n().
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

/**
 * Custom ai goal that tries to move an entity within a specific range of a target entity.
 */
@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = {"moveWithin"}, description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private double minRangeSq;
    private double maxRangeSq;

    public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0);

        // The minimum also accepts the keys range, r, distance and d and defaults to 10; squaring
        // it once here means the defaults become 100 and 1024.
        double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10.0);
        double maxRange = mlc.getDouble(new String[]{"maxrange", "maxrange", "maxr"}, 32.0);
        this.minRangeSq = minRange * minRange;
        this.maxRangeSq = maxRange * maxRange;
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
    }

    public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {
        private final EntityCreature mob;
        @Nullable
        private EntityLiving target;
        private int repathDelay;

        public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
            this.mob = mob;
            this.a(EnumSet.of(PathfinderGoal.Type.a));
        }

        public boolean a() {
            this.target = this.mob.j();
            return inRange();
        }

        public boolean b() {
            // The mob.j() result is compared by reference with the target cached in a(), so a
            // switched target makes b() false even when it is in range.
            return this.target == this.mob.j() && inRange();
        }

        public void d() {
            this.target = null;
            this.mob.J().n();
        }

        public void c() {
            this.repathDelay = 10;
            this.mob.J().a(this.target, speedModifier);
        }

        public boolean K_() {
            return true;
        }

        public void e() {
            // The call repeats on every tenth e(): c() sets 10, nine calls count down to 1, and
            // the tenth reaches 0 and resets the counter.
            --this.repathDelay;
            if (this.repathDelay > 0) {
                return;
            }

            this.repathDelay = 10;
            this.mob.J().a(this.target, speedModifier);
        }

        private boolean inRange() {
            if (target == null || !target.bs()) {
                return false;
            }

            double distance = target.f(mob);
            // Both ends are inclusive: with the defaults, 100 and 1024 pass and 99 fails. If
            // minrange exceeds maxrange, no value passes.
            return distance >= minRangeSq && distance <= maxRangeSq;
        }
    }
}
