/*
 * Builds a pathfinding goal that paths a creature toward its current target while the target's
 * squared distance lies within a configured band. The constructor squares the minimum and maximum
 * range once. The inner goal caches the target and tests the band in b(), and in c() also requires
 * that the mob's target is still the same. It starts a path in d(), asks for a new path on every
 * tenth call of a(), and clears the target in e(). The inner goal reads speed and ranges from the
 * enclosing instance, which lets the conditional subclass reuse them.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name="moveWithinDistanceOfTarget", aliases={"moveWithin"}, description="Moves towards the target to be within a certain range"
)
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
   private double speedModifier;
   private double minRangeSq;
   private double maxRangeSq;

   public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
      super(entity, line, mlc);
      this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0D);
      // The minimum can also come from the "range" and "distance" keys. Defaults of 10 and 32
      // become squared bounds of 100 and 1024.
      double minRange = mlc.getDouble(new String[]{"minrange", "minrange", "range", "r", "distance", "d"}, 10.0D);
      double maxRange = mlc.getDouble(new String[]{"maxrange", "maxrange", "maxr"}, 32.0D);
      this.minRangeSq = minRange * minRange;
      this.maxRangeSq = maxRange * maxRange;
   }

   @Override
   public boolean isValid() {
      return this.entity.isCreature();
   }

   @Override
   public PathfinderGoal create() {
      return new MoveWithinGoal.MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
   }

   public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {
      private final EntityCreature mob;
      @Nullable
      private EntityLiving target;
      private int repathDelay;

      public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
         this.mob = mob;
         this.a(EnumSet.of(Type.a));
      }

      public boolean b() {
         this.target = this.mob.e();
         return this.inRange();
      }

      public boolean c() {
         // Compares by reference: if the mob switches to another target, the goal stops even when
         // the new target is in range, and b() must then cache the new one.
         return this.target == this.mob.e() && this.inRange();
      }

      public void e() {
         this.target = null;
         this.mob.N().m();
      }

      public void d() {
         // Ten means a() asks for a new path on its tenth call after the start.
         this.repathDelay = 10;
         this.mob.N().a(this.target, MoveWithinGoal.this.speedModifier);
      }

      public boolean W_() {
         return true;
      }

      public void a() {
         // Pre-decrement: the counter reaches 0 on every tenth call, asks for a path toward the
         // cached target, and resets.
         if (--this.repathDelay <= 0) {
            this.repathDelay = 10;
            this.mob.N().a(this.target, MoveWithinGoal.this.speedModifier);
         }
      }

      /**
       * The target must be non-null and bJ() must return true. The band is inclusive: with the
       * defaults, a squared distance of 25 fails, 400 passes, and 1100 fails.
       */
      private boolean inRange() {
         if (this.target != null && this.target.bJ()) {
            double distance = this.target.g(this.mob);
            return distance >= MoveWithinGoal.this.minRangeSq && distance <= MoveWithinGoal.this.maxRangeSq;
         } else {
            return false;
         }
      }
   }
}
