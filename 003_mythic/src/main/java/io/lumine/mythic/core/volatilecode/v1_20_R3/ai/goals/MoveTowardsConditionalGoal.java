/*
 * Drives a creature toward its target while that target lies within a distance band and configured
 * conditions hold. The wrapper reads a speed, a minimum and maximum range, and two condition
 * lists. create() builds PathfinderGoalMoveTowardsTargetIf from the numeric settings. That goal
 * checks range and then conditions in a(), and issues a path request in c() and again on every
 * tenth call of e(). In d() it clears its target and calls n() on N(). Conditions are evaluated
 * only from a().
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveTowardsTargetConditional", aliases = {"moveTowardsTargetCond"}, description = "Path to the current target")
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speedModifier;

    private float minRange;
    private float maxRange;

    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0D);
        // minRange defaults to 0 and maxRange to 32, and both are squared before comparison in
        // a(). With the defaults, any distSq from 0 to 1024 passes.
        this.minRange = mlc.getFloat(new String[]{"minrange", "minr", "mr"}, 0F);
        this.maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32F);

        // Each string is parsed by the skill manager into a list. A null list is skipped during
        // evaluation, and if both lists are null every evaluation passes.
        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = getPlugin().getSkillManager().getConditions(targetConditionString);
        }

        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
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
        /**
         * Set in a() and reused by c() and e() as the path destination; d() clears it.
         */
        private EntityLiving target;
        /**
         * Counts calls to e() between path requests.
         */
        private int repathDelay;

        public PathfinderGoalMoveTowardsTargetIf(EntityCreature mob, double speedModifier, float minRange, float maxRange) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.minRange = minRange;
            this.maxRange = maxRange;
            this.a(EnumSet.of(Type.a));
        }

        public boolean a() {
            this.target = this.mob.q();
            if (this.target != null && this.target.bx()) {
                double distSq = this.target.f(this.mob);
                // Both sides are compared as squares. With minRange 2 and maxRange 32, distSq 3
                // fails because it is below 4, 500 passes, and 1100 fails because it is above
                // 1024.
                if (distSq < this.minRange * this.minRange || distSq > this.maxRange * this.maxRange) {
                    return false;
                }
                // Conditions run only after the range check, so a target outside the band never
                // triggers them.
                return evaluateConditions();
            } else {
                return false;
            }
        }

        public void c() {
            // Reset to 10 so the next repeat request comes on the tenth call of e() after this
            // one.
            this.repathDelay = 10;
            this.mob.N().a(this.target, this.speedModifier);
        }

        public void d() {
            this.target = null;
            this.mob.N().n();
        }

        public boolean T_() {
            return true;
        }

        public void e() {
            // This is a pre-decrement. Starting from 10, the counter reaches 0 on the tenth call,
            // which issues a new request and resets it, so requests come once every 10 calls.
            if (--this.repathDelay > 0) {
                return;
            }
            this.repathDelay = 10;
            this.mob.N().a(this.target, this.speedModifier);
        }

        private boolean evaluateConditions() {
            if (targetConditions == null && mobConditions == null) {
                return true;
            }
            try {
                AbstractEntity target = entity.getTarget();
                // If either condition list is set, a missing target fails the check.
                if (target == null) {
                    return false;
                }
                if (targetConditions != null) {
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) {
                            return false;
                        }
                    }
                }
                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (Exception | Error ex) {
                // A thrown exception or error is printed and treated as a pass, so a() still
                // returns true.
                ex.printStackTrace();
                return true;
            }
        }
    }
}
