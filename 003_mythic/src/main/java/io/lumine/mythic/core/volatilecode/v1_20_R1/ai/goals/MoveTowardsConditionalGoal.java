/*
 * Supplies a pathfinder goal whose a() accepts the target from mob.j() only when that target
 * passes bs(), a value from target.f(mob) lies between the squared minimum and maximum ranges, and
 * the configured skill conditions pass. The constructor reads the speed, both ranges and two
 * condition strings. create() copies the speed and ranges into a new
 * PathfinderGoalMoveTowardsTargetIf for the NMS entity. a() caches the target that c() and e()
 * then pass with the speed to mob.J().a(...), and d() clears it, so a() must have run before c().
 * Condition checks read this wrapper's lists and Mythic entity.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

/**
 * Custom MoveTowardsTarget ai goal that only moves towards an entity if it matches the given conditions.
 */
@MythicAIGoal(name = "moveTowardsTargetConditional", aliases = {"moveTowardsTargetCond"}, description = "Path to the current target")
public class MoveTowardsConditionalGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speedModifier;
    private float minRange;
    private float maxRange;
    protected List<SkillCondition> targetConditions = null;
    protected List<SkillCondition> mobConditions = null;

    public MoveTowardsConditionalGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speedModifier = mlc.getDouble(new String[]{"speed", "s"}, 1.0);
        // The ranges stay unsquared here and a() squares them on each call; the defaults of 0 and
        // 32 give a window of 0 to 1024.
        this.minRange = mlc.getFloat(new String[]{"minrange", "minr", "mr"}, 0);
        this.maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32.0f);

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
        /**
         * Set by a(), used by c() and e(), and cleared by d().
         */
        private EntityLiving target;
        /**
         * Counts down in e() and is reset to 10 each time the target and speed are passed to
         * mob.J().a(...) again.
         */
        private int repathDelay;

        public PathfinderGoalMoveTowardsTargetIf(EntityCreature mob, double speedModifier, float minRange, float maxRange) {
            this.mob = mob;
            this.speedModifier = speedModifier;
            this.minRange = minRange;
            this.maxRange = maxRange;
            this.a(EnumSet.of(PathfinderGoal.Type.a));
        }

        public boolean a() {
            // The candidate is stored even when a() then returns false; a null target, or one
            // whose bs() is false, is rejected before any distance work.
            this.target = this.mob.j();
            if (this.target == null || !this.target.bs()) {
                return false;
            }

            // Each bound is a float square widened to double, and both ends are inclusive because
            // only strictly smaller or larger values fail. With minRange 4 and maxRange 32, the
            // values 16 and 1024 pass, while 15.9 and 1024.1 fail.
            double distSq = this.target.f(this.mob);
            if (distSq < (minRange * minRange)) {
                return false;
            }
            if (distSq > (maxRange * maxRange)) {
                return false;
            }

            // Conditions are evaluated last, only once both range checks succeed.
            return evaluateConditions();
        }

        public void c() {
            // Primes the counter so that e() issues the call again on its tenth invocation after
            // this one.
            this.repathDelay = 10;
            this.mob.J().a(this.target, this.speedModifier);
        }

        public void d() {
            this.target = null;
            this.mob.J().n();
        }

        public boolean K_() {
            return true;
        }

        public void e() {
            // Trace: after c() sets 10, calls one to nine leave the counter at 9 down to 1 and
            // return; the tenth call reaches 0, resets it to 10 and passes the cached target and
            // speed again.
            --this.repathDelay;
            if (this.repathDelay > 0) {
                return;
            }

            this.repathDelay = 10;
            this.mob.J().a(this.target, this.speedModifier);
        }

        private boolean evaluateConditions() {
            // With both lists null, no Mythic target is needed and only the checks in a() decide
            // the result.
            if (targetConditions == null && mobConditions == null) {
                return true; // No conditions
            }

            try {
                // This target is read from the Mythic wrapper entity, separate from the NMS target
                // cached in this.target; when any list is configured, a null here fails.
                AbstractEntity target = entity.getTarget();
                if (target == null) {
                    return false;
                }

                // Target conditions run before mob conditions, the first false ends the check, and
                // an empty list passes.
                if (targetConditions != null) {
                    for (SkillCondition cond : targetConditions) {
                        if (!cond.evaluateToEntity(entity, target)) {
                            return false; // Fails to match target
                        }
                    }
                }

                if (mobConditions != null) {
                    for (SkillCondition cond : mobConditions) {
                        if (!cond.evaluateEntity(entity)) {
                            return false; // Fails to match mob
                        }
                    }
                }

                return true; // Matches both
            } catch (Exception | Error ex) {
                // An Exception or Error from a condition is printed and counted as a pass, so the
                // checks in a() before this call are the only gates left.
                ex.printStackTrace();
                return true; // Conditions should not stop goal when broken
            }
        }
    }
}
