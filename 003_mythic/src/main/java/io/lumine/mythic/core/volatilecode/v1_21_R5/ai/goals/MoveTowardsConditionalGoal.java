/*
 * Paths a creature toward the entity it stores as its target, but only while that entity is within
 * a configured distance band and the configured skill conditions pass. The constructor reads the
 * speed, the min and max range and two condition strings; create() builds an inner PathfinderGoal
 * from the NMS creature with those values. The inner goal's b() caches the target and checks the
 * band, then evaluateConditions(), which reads the outer class's condition lists. d() starts
 * pathing, a() repaths every tenth call, and e() clears the target and calls the navigation's n().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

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
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder{
    private double speedModifier;
    private float minRange;
    private float maxRange;
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0);
        this.minRange = mlc.getFloat(new String[]{"minrange", "minr", "mr"}, 0f);
        // The defaults give a band of 0 to 32. Both ranges are squared when they are compared, so
        // no square root is needed.
        this.maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32.0f);

        String targetConditionString = mlc.getString(new String[]{"targetconditions", "conditions", "cond", "c"}, "null");
        if (targetConditionString != null) {
            this.targetConditions = this.getPlugin().getSkillManager().getConditions(targetConditionString);
        }

        String mobConditionString = mlc.getString(new String[]{"mobconditions", "mconditions", "mcond", "mc"}, "null");
        if (mobConditionString != null) {
            this.mobConditions = this.getPlugin().getSkillManager().getConditions(mobConditionString);
        }
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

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
            a(EnumSet.of(PathfinderGoal.Type.a));
        }

        public boolean b() {
            this.target = this.mob.e();
            // The target has to be non-null and pass bO() before the range check runs. With
            // minRange 0 and maxRange 32, a distSq of 1100 exceeds 1024 and returns false. A
            // distSq of 400 passes on to the conditions.
            if (this.target != null && this.target.bO()) {
                double distSq = this.target.g(this.mob);
                if (distSq < this.minRange * this.minRange || distSq > this.maxRange * this.maxRange) {
                    return false;
                }
                return this.evaluateConditions();
            }
            return false;
        }

        public void d() {
            // d() resets the delay so the first repath in a() comes ten calls later.
            this.repathDelay = 10;
            this.mob.S().a(this.target, this.speedModifier);
        }

        public void e() {
            this.target = null;
            this.mob.S().n();
        }

        public boolean X_() {
            return true;
        }

        public void a() {
            // a() counts the delay down and reissues the path call only when it reaches zero, then
            // resets it to 10. The target is chased every tenth call instead of being recomputed
            // each time.
            if (--this.repathDelay > 0) {
                return;
            }
            this.repathDelay = 10;
            this.mob.S().a(this.target, this.speedModifier);
        }

        private boolean evaluateConditions() {

            if (targetConditions == null && mobConditions == null) {
                return true;
            }

            try {
                // The conditions are tested against the Mythic entity's target, which is not
                // necessarily the cached NMS target. The first failing condition returns false.
                AbstractEntity target = entity.getTarget();
                if (target == null) return false;

                if (targetConditions != null)
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) {
                            return false;
                        }
                    }

                if (mobConditions != null)
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) {
                            return false;
                        }
                    }

                return true;
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }

            // Reached only when a condition throws. The error is printed and the goal is allowed
            // to proceed.
            return true;
        }
    }
}
