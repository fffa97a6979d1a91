/*
 * Builds a custom pathfinding goal that walks a creature toward its current target while the
 * target lies within a configured distance band and configured conditions hold. The constructor
 * reads the speed, the minimum and maximum range, and two condition lists.
 * PathfinderGoalMoveTowardsTargetIf caches the target and checks range and conditions in b(). It
 * starts a path to that target in d(), asks for a new path every tenth call of a(), and clears the
 * target and calls m() on N() in e(). The inner goal keeps its own copies of speed and ranges
 * passed in by create(), so changing the outer fields later has no effect on a built goal.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name="moveTowardsTargetConditional", aliases={"moveTowardsTargetCond"}, description="Path to the current target")
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
   private double speedModifier;
   private float minRange;
   private float maxRange;
   protected List<SkillCondition> targetConditions = null;
   protected List<SkillCondition> mobConditions = null;

   public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
      super(entity, line, mlc);
      this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0D);
      this.minRange = mlc.getFloat(new String[]{"minrange", "minr", "mr"}, 0.0F);
      // The defaults give a band from 0 to 32.
      this.maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32.0F);
      // The default is the text "null", so parsing is skipped only when getString returns null.
      String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
      if (targetConditionString != null) {
         this.targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);
      }

      String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
      if (mobConditionString != null) {
         this.mobConditions = this.getPlugin().getSkillManager().getConditions(mobConditionString);
      }

   }

   @Override
   public boolean isValid() {
      return this.entity.isCreature();
   }

   @Override
   public PathfinderGoal create() {
      return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.minRange, this.maxRange);
   }

   public class PathfinderGoalMoveTowardsTargetIf extends PathfinderGoal {
      private final EntityCreature mob;
      private final double speedModifier;
      private final float minRange;
      private final float maxRange;
      private EntityLiving target;
      private int repathDelay;

      public PathfinderGoalMoveTowardsTargetIf(EntityCreature mob, double speedModifier, float minRange, float maxRange) {
         this.mob = mob;
         this.speedModifier = speedModifier;
         this.minRange = minRange;
         this.maxRange = maxRange;
         this.a(EnumSet.of(Type.a));
      }

      public boolean b() {
         // The target is re-read and cached on every call of b(); d() and a() then path toward
         // this cached value.
         this.target = this.mob.e();
         if (this.target != null && this.target.bJ()) {
            double distSq = this.target.g(this.mob);
            // Compares squared distance with squared ranges, so no square root is needed, and both
            // bounds are inclusive. Example with minRange 2 and maxRange 32: distSq 9 passes,
            // distSq 1 fails as below 4, and distSq 1100 fails as above 1024. Conditions are
            // evaluated only after the range test passes.
            return !(distSq < (double)(this.minRange * this.minRange)) && !(distSq > (double)(this.maxRange * this.maxRange)) ? this.evaluateConditions() : false;
         } else {
            return false;
         }
      }

      public void d() {
         // Setting the counter to 10 means a() asks for a new path on its tenth call after the
         // goal starts.
         this.repathDelay = 10;
         this.mob.N().a(this.target, this.speedModifier);
      }

      public void e() {
         // Dropping the cached target here ensures a later start picks up whatever b() finds next.
         this.target = null;
         this.mob.N().m();
      }

      public boolean W_() {
         return true;
      }

      public void a() {
         // Pre-decrement: starting at 10, the tenth call brings the counter to 0 and asks for a
         // new path, then the counter resets. This repeats every ten calls.
         if (--this.repathDelay <= 0) {
            this.repathDelay = 10;
            this.mob.N().a(this.target, this.speedModifier);
         }
      }

      /**
       * With both lists null every call passes. Otherwise the wrapped entity must have a target,
       * every target condition must pass for the mob and that target, and then every mob condition
       * must pass for the mob. The first false result returns false.
       */
      private boolean evaluateConditions() {
         if (MoveTowardsConditionalGoal.this.targetConditions == null && MoveTowardsConditionalGoal.this.mobConditions == null) {
            return true;
         } else {
            try {
               // Uses the wrapped entity's target, looked up again, rather than the cached field
               // used for range.
               AbstractEntity target = MoveTowardsConditionalGoal.this.entity.getTarget();
               if (target == null) {
                  return false;
               } else {
                  Iterator iterator;
                  SkillCondition cond;
                  if (MoveTowardsConditionalGoal.this.targetConditions != null) {
                     iterator = MoveTowardsConditionalGoal.this.targetConditions.iterator();

                     while(true) {
                        if (!iterator.hasNext()) {
                           break;
                        }

                        cond = (SkillCondition)iterator.next();
                        if (!cond.evaluateToEntity(MoveTowardsConditionalGoal.this.entity, target)) {
                           return false;
                        }
                     }
                  }

                  if (MoveTowardsConditionalGoal.this.mobConditions != null) {
                     iterator = MoveTowardsConditionalGoal.this.mobConditions.iterator();

                     while(iterator.hasNext()) {
                        cond = (SkillCondition)iterator.next();
                        if (!cond.evaluateEntity(MoveTowardsConditionalGoal.this.entity)) {
                           return false;
                        }
                     }
                  }

                  return true;
               }
            } catch (Exception | Error ex) {
               // Any exception or error is printed and treated as a pass, so a condition that
               // throws does not block movement.
               ex.printStackTrace();
               return true;
            }
         }
      }
   }
}
