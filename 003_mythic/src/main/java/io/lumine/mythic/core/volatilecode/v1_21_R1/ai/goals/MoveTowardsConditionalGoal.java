/*
 * Adds a goal that moves a creature toward its current target only while the target lies within a
 * configured distance band and the configured skill conditions pass. The constructor reads speed,
 * minimum and maximum range and two condition lists. create() passes the first three to a
 * standalone inner goal, which reads the condition lists from its enclosing instance. The inner
 * goal stores the target in b(), issues N().a toward it in d(), reissues that call every 10 calls
 * to a() through the shared repathDelay counter, and clears the target in e().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveTowardsTargetConditional", aliases = "moveTowardsTargetCond", description = "Path to the current target")
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier;
    private float minRange;
    private float maxRange;
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1);
        // The default band is 0 to 32, so without config a target is rejected by distance only
        // when it is beyond 32.
        minRange = mlc.getFloat(new String[]{"minrange", "minr", "mr"}, 0f);
        maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32f);
        // Conditions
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
        return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(entity), this.speedModifier, this.minRange, this.maxRange);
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
            // d() and a() move toward the target stored here, so b() has to run before them.
            this.target = this.mob.p();
            if (target != null && target.bE()) {
                double distSq = target.g(mob);
                // The value from g() is compared against the squared bounds. With minRange 2 and
                // maxRange 32 the goal starts only when the value lies between 4 and 1024
                // inclusive.
                if (distSq < minRange * minRange || distSq > maxRange * maxRange) return false;
                // Conditions are evaluated only after the distance test passes.
                return evaluateConditions();
            }
            return false;
        }

        public void d() {
            // Sets the countdown so the first refresh in a() comes 10 calls later.
            this.repathDelay = 10;
            this.mob.N().a(this.target, this.speedModifier);
        }

        public void e() {
            // Dropping the stored target means the next b() call fetches it again.
            this.target = null;
            this.mob.N().n();
        }

        public boolean V_() {
            return true;
        }

        public void a() {
            // Because of the pre-decrement, a() returns early nine times after d() sets 10, then
            // reissues the move on the tenth call and resets the count.
            if (--this.repathDelay > 0) return;

            this.repathDelay = 10;
            this.mob.N().a(this.target, this.speedModifier);
        }

        /**
         * Same check as the melee goal. It passes when no lists are set, fails when any list is
         * set and there is no target, and treats a thrown exception or error as a pass after
         * printing it.
         */
        private boolean evaluateConditions() {
            if (targetConditions == null && mobConditions == null) return true;
            try {
                // This target comes from the wrapped AbstractEntity, separate from the field
                // filled in b().
                AbstractEntity target = entity.getTarget();
                if (target == null) return false;

                if (targetConditions != null) {
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) return false;
                    }
                }
                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) return false;
                    }
                }
                return true;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
                return true;
            }
        }

    }
}
