/*
 * Wraps the server's melee attack goal so that it starts and keeps running only while configurable
 * conditions hold. The constructor reads the speed and the follow-unseen flag and parses two
 * condition lists: one tested against the mob's current target, one against the mob itself.
 * create() builds ConditionalMeleeAttackGoal, which combines the parent's b() and c() results with
 * evaluateConditions() using AND. The inner class reads both lists from the enclosing instance, so
 * the constructor must finish setting them before create() is called.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;

@MythicAIGoal(name="meleeAttackConditional", aliases={"meleeAttackCond"}, description="Melee attack the current target while it matches the given conditions"
)
public class MeleeAttackConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
   private double speedModifier;
   private boolean followingTargetEvenIfNotSeen;
   protected List<SkillCondition> targetConditions = null;
   protected List<SkillCondition> mobConditions = null;

   public MeleeAttackConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
      super(entity, line, mlc);
      this.speedModifier = mlc.getDouble(new String[]{"speedmodifier", "speed", "s"}, 1.0D);
      this.followingTargetEvenIfNotSeen = mlc.getBoolean(new String[]{"followUnseen", "fu"}, false);
      // The default is the text "null", not a null reference, so this check only skips parsing
      // when getString itself returns null. Otherwise whatever the skill manager makes of the
      // string becomes the list.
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
      // Hands the configured speed and follow-unseen flag straight to the parent melee goal.
      return new MeleeAttackConditionalGoal.ConditionalMeleeAttackGoal(PathfinderHolder.getNMSEntity(this.entity), this.speedModifier, this.followingTargetEvenIfNotSeen);
   }

   public class ConditionalMeleeAttackGoal extends PathfinderGoalMeleeAttack {
      public ConditionalMeleeAttackGoal(EntityCreature mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
         super(mob, speedModifier, followingTargetEvenIfNotSeen);
      }

      /**
       * The parent's check runs first, so the conditions are evaluated only when it has already
       * passed.
       */
      public boolean b() {
         return super.b() && this.evaluateConditions();
      }

      public boolean c() {
         return super.c() && this.evaluateConditions();
      }

      /**
       * With both lists null every call passes. Otherwise a target is required, and the target
       * conditions are checked first, each against the mob and its target, then the mob conditions
       * against the mob alone. The first false result returns false.
       */
      private boolean evaluateConditions() {
         if (MeleeAttackConditionalGoal.this.targetConditions == null && MeleeAttackConditionalGoal.this.mobConditions == null) {
            return true;
         } else {
            try {
               // The target comes from the wrapped entity, not from the parent goal's state.
               AbstractEntity target = MeleeAttackConditionalGoal.this.entity.getTarget();
               if (target == null) {
                  return false;
               } else {
                  Iterator iterator;
                  SkillCondition cond;
                  if (MeleeAttackConditionalGoal.this.targetConditions != null) {
                     iterator = MeleeAttackConditionalGoal.this.targetConditions.iterator();

                     while(true) {
                        if (!iterator.hasNext()) {
                           break;
                        }

                        cond = (SkillCondition)iterator.next();
                        if (!cond.evaluateToEntity(MeleeAttackConditionalGoal.this.entity, target)) {
                           return false;
                        }
                     }
                  }

                  if (MeleeAttackConditionalGoal.this.mobConditions != null) {
                     iterator = MeleeAttackConditionalGoal.this.mobConditions.iterator();

                     while(iterator.hasNext()) {
                        cond = (SkillCondition)iterator.next();
                        if (!cond.evaluateEntity(MeleeAttackConditionalGoal.this.entity)) {
                           return false;
                        }
                     }
                  }

                  return true;
               }
            } catch (Exception | Error ex) {
               ex.printStackTrace();
               return true;
            }
         }
      }
   }
}
