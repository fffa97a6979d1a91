/*
 * Supplies the lookAtTarget goal, which keeps a mob looking at its current target while that
 * target stays in range. The constructor reads the options and squares maxRange once, so every
 * range test compares squared distances. create() wraps the entity's handle in LookAtTarget, which
 * claims only the LOOK flag. Its canUse captures the target into lookAt, tick steers the look
 * control toward it, and stop clears it.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.v1_21_R1.entity.CraftLivingEntity;

@MythicAIGoal(
		name = "lookAtTarget",
		aliases = {

		},
		description = "Look at the current target"
)
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    // Holds the square of the configured range; for example, the default 32 is stored as 1024.0
    // and compared against distanceToSqr.
    private double maxRange;
    private boolean onlyHorizontal;

    public LookAtTargetGoal(AbstractEntity entity, String name, MythicLineConfig mlc) {
        super(entity, name, mlc);

        speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
        maxRange = mlc.getFloat(new String[] { "maxrange", "range", "r" }, 32F);
        onlyHorizontal = mlc.getBoolean(new String[] { "onlyhorizontal", "horizontal", "h" }, false);

        maxRange = Math.pow(maxRange, 2);
    }

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

    @Override
    public Goal create() {
        // The cast to Mob relies on the entity having passed isValid, which checks entity.isMob().
        return new LookAtTarget((Mob) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle());
    }



    public class LookAtTarget extends Goal {

        private final Mob mob;
        @Nullable
        protected Entity lookAt;

        public LookAtTarget(Mob mob) {
            this.mob = mob;
            this.setFlags(EnumSet.of(Flag.LOOK));
        }

        /**
         * Captures p() as lookAt only when it is non-null and within the squared range; a target
         * 40 blocks away has a squared distance of 1600, above the default 1024, and is refused.
         */
        public boolean canUse() {
            LivingEntity target = mob.p();
            if (target == null) {
                return false;
            } else if (target.distanceToSqr(mob) > maxRange) {
                return false;
            } else {
                this.lookAt = target;
                return true;
            }
        }

        public void start() {}

        public boolean canContinueToUse() {
            if (this.mob.fZ()) {
                return false;
            }

            if (this.lookAt == null || !this.lookAt.bE()) {
                return false;
            } else if (this.mob.distanceToSqr(lookAt) > maxRange) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Clearing lookAt here means canUse must capture a fresh target before the next run.
         */
        public void stop() {
            this.lookAt = null;
        }

        /**
         * When onlyHorizontal is set, the y argument to setLookAt comes from the mob's own dx()
         * instead of the target's, so only the target's dt() and dz() steer the look.
         */
        public void tick() {
            if (this.lookAt.bE()) {
                double e = onlyHorizontal ? mob.dx() : lookAt.dx();
                this.mob.I().setLookAt(this.lookAt.dt(), e, this.lookAt.dz());
            }
        }
    }

}
