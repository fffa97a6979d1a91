/*
 * Defines a goal that paths a creature toward its ag_() target while that target lies within a
 * configured band and the condition lists pass. The outer class parses speed, min and max range,
 * and two condition lists. create() copies the speed and ranges into a new
 * PathfinderGoalMoveTowardsTargetIf. That inner goal decides whether to start in b(), issues a
 * path request in d(), repeats it every tenth a() call and clears its target in e().
 * evaluateConditions() reads the outer lists at call time.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(
        name = "moveTowardsTargetConditional",
        aliases = {"moveTowardsTargetCond"},
        description = "Path to the current target"
)

public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private float minRange;
    private float maxRange;
    // Both lists are evaluated against the wrapper entity's own target rather than the stored
    // inner target. A null list is left out.
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1.0);

        // Ranges are kept unsquared here. The inner goal squares them on every b() check.
        this.minRange = mlc.getFloat(new String[] { "minrange", "minr", "mr" }, 0);
        this.maxRange = mlc.getFloat(new String[] { "maxrange", "range", "r" }, 32);

        String targetConditionString = mlc.getString(new String[] {"targetconditions", "conditions", "cond", "c"}, "null");
        if(targetConditionString != null)
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);

        String mobConditionString = mlc.getString(new String[] {"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if(mobConditionString != null)
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
    }

    @Override
    public boolean isValid() {
        // Must be a mob in order for this to be useful.
        return entity.isCreature();
    }


    @Override
    public PathfinderGoal create() {
        return new PathfinderGoalMoveTowardsTargetIf(PathfinderHolder.getNMSEntity(entity), speedModifier, minRange, maxRange);
    }

    public class PathfinderGoalMoveTowardsTargetIf extends PathfinderGoal
    {
        /**
         * The inner goal keeps its own copies of speed and ranges taken at create() time, so later
         * changes to the outer fields do not reach a goal that is already built.
         */
        private final EntityCreature mob;
        private final double speedModifier;
        private final float minRange;
        private final float maxRange;
        private EntityLiving target;
        /**
         * Counts down in a() and is reset to 10 whenever a path request is issued.
         */
        private int repathDelay;

        public PathfinderGoalMoveTowardsTargetIf(EntityCreature mob, double speedModifier, float minRange, float maxRange) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.minRange = minRange;
            this.maxRange = maxRange;
            this.a(EnumSet.of(PathfinderGoal.Type.a));
        }

        public boolean b() {
            // The result is stored so that d() and a() path to the same entity that passed this
            // check.
            this.target = this.mob.ag_();
            if (this.target != null && this.target.cb()) {
                double distSq = this.target.g(this.mob);
                // The value from g() is compared with the squared ranges, and both ends are
                // inclusive. With minRange 2 and maxRange 32 the value must lie between 4 and
                // 1024, so 3 or 1100 are rejected.
                if (distSq < (minRange * minRange) || distSq > (maxRange*maxRange))
                    return false;

                // Conditions run last, and only for a target that has already passed the range
                // test.
                if(!evaluateConditions())
                    return false;

                return true;
            } else {
                return false;
            }
        }

        public void d() {
            // d() paths right away and primes the countdown, so the first repeat comes on the
            // tenth a() call.
            this.repathDelay = 10;
            this.mob.N().a(this.target, speedModifier);
        }

        public void e() {
            // Dropping the reference means the stopped goal keeps no old target. b() reads a fresh
            // one before the next start.
            this.target = null;
            this.mob.N().n();
        }

        public boolean X_() {
            return true;
        }

        public void a() {
            // Pre-decrement: starting from 10, the first nine calls leave 9 through 1 and return,
            // and the tenth call reaches 0 and falls through to repath.
            if (--this.repathDelay > 0) {
                return;
            }

            this.repathDelay = 10;

            this.mob.N().a(this.target, speedModifier);
        }

        /**
         * Returns true when there are no lists, and false when the wrapper has no target or a
         * condition fails. It also returns true if evaluation throws.
         */
        private boolean evaluateConditions() {
            if(MoveTowardsConditionalGoal.this.targetConditions == null && MoveTowardsConditionalGoal.this.mobConditions == null)
                return true;

            try
            {
                AbstractEntity target = MoveTowardsConditionalGoal.this.entity.getTarget();
                if(target == null)
                    return false;

                if(MoveTowardsConditionalGoal.this.targetConditions != null) {
                    for(SkillCondition cond : MoveTowardsConditionalGoal.this.targetConditions) {
                        if(!cond.evaluateToEntity(MoveTowardsConditionalGoal.this.entity, target))
                            return false;
                    }
                }

                if(MoveTowardsConditionalGoal.this.mobConditions != null) {
                    for(SkillCondition cond : MoveTowardsConditionalGoal.this.mobConditions) {
                        if(!cond.evaluateEntity(MoveTowardsConditionalGoal.this.entity))
                            return false;
                    }
                }

                return true;
            } catch (Exception | Error ex) {
                ex.printStackTrace();

                // Don't cancel the goal if it errors out
                return true;
            }
        }
    }
}
