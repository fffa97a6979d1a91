/*
 * Adds target and mob condition lists to the move-within behaviour. The parent constructor reads
 * the speed and the squared ranges, and this constructor then parses the two condition strings.
 * create() returns ConditionalMoveWithinDistanceOfTargetGoal, which keeps the parent's range and
 * target checks and combines its b() and c() results with evaluateConditions() using AND. Because
 * that class extends the parent's inner goal, it is created as an inner instance of this object
 * and reads speed and ranges through it.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name="moveWithinDistanceOfTargetConditional", aliases={"moveWithinConditional", "moveWithinDistanceOfTargetCond", "moveWithinCond"}, description="Moves towards the target to be within a certain range while it matches the given conditions"
)
public class MoveWithinConditionalGoal extends MoveWithinGoal {
   protected List<SkillCondition> targetConditions = null;
   protected List<SkillCondition> mobConditions = null;

   public MoveWithinConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
      super(entity, line, mlc);
      // The default is the text "null", so this check only skips parsing when getString itself
      // returns null.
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
   public PathfinderGoal create() {
      // Overrides the parent's create() so the conditional goal is built instead of the plain one.
      return new MoveWithinConditionalGoal.ConditionalMoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
   }

   public class ConditionalMoveWithinDistanceOfTargetGoal extends MoveWithinGoal.MoveWithinDistanceOfTargetGoal {
      public ConditionalMoveWithinDistanceOfTargetGoal(EntityCreature mob) {
         super(mob);
      }

      public boolean b() {
         // super.b() caches the target and tests the range first, so conditions are checked only
         // for an in-range target.
         return super.b() && this.evaluateConditions();
      }

      public boolean c() {
         // The parent's c() also ends the goal when the mob's target has changed, before any
         // condition is evaluated.
         return super.c() && this.evaluateConditions();
      }

      /**
       * With both lists null every call passes. Otherwise a target is needed, each target
       * condition is tested for the mob and its target, then each mob condition for the mob alone.
       * The first false result returns false.
       */
      private boolean evaluateConditions() {
         if (MoveWithinConditionalGoal.this.targetConditions == null && MoveWithinConditionalGoal.this.mobConditions == null) {
            return true;
         } else {
            try {
               AbstractEntity target = MoveWithinConditionalGoal.this.entity.getTarget();
               if (target == null) {
                  return false;
               } else {
                  Iterator iterator;
                  SkillCondition cond;
                  if (MoveWithinConditionalGoal.this.targetConditions != null) {
                     iterator = MoveWithinConditionalGoal.this.targetConditions.iterator();

                     while(true) {
                        if (!iterator.hasNext()) {
                           break;
                        }

                        cond = (SkillCondition)iterator.next();
                        if (!cond.evaluateToEntity(MoveWithinConditionalGoal.this.entity, target)) {
                           return false;
                        }
                     }
                  }

                  if (MoveWithinConditionalGoal.this.mobConditions != null) {
                     iterator = MoveWithinConditionalGoal.this.mobConditions.iterator();

                     while(iterator.hasNext()) {
                        cond = (SkillCondition)iterator.next();
                        if (!cond.evaluateEntity(MoveWithinConditionalGoal.this.entity)) {
                           return false;
                        }
                     }
                  }

                  return true;
               }
            } catch (Exception | Error ex) {
               // Any exception or error is printed and counts as a pass, so a condition that
               // throws does not stop the movement.
               ex.printStackTrace();
               return true;
            }
         }
      }
   }
}
