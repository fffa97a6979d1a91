/*
 * Registers a lookAtTarget goal that turns the mob toward the entity returned by P_() while that
 * entity stays within a configured range. The constructor reads its settings from the line config
 * and squares the range once. canUse captures the entity into lookAt, canContinueToUse re-checks
 * it every time, tick aims at it, and stop clears it. The inner goal reads maxRange and
 * onlyHorizontal from the outer instance.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.v1_19_R3.entity.CraftLivingEntity;

@MythicAIGoal(
        name = "lookAtTarget",
        aliases = {},
        description = "Look at the current target"
)
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private double maxRange;
    private boolean onlyHorizontal;


    public LookAtTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
        // The value is read as a float and widened to double, so the default of 32 becomes 1024
        // after the squaring below.
        this.maxRange = (double)mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32.0F);
        // When true, tick uses the mob's own dp() as the look height instead of the target's dp().
        this.onlyHorizontal = mlc.getBoolean(new String[]{"onlyhorizontal", "horizontal", "h"}, false);

        // Stored squared for comparison against squared distances
        this.maxRange *= this.maxRange;
    }

    /**
     * @return boolean representing if the entity can use this pathfinder.
     */
    @Override
    public boolean isValid() {
        return entity.isMob();
    }

    /**
     * @return a new instance of the {@link Goal} that this pathfinder uses.
     */
    @Override
    public Goal create() {
        // The cast throws ClassCastException if the Bukkit handle is not a Mob.
        return new LookAtTarget((Mob) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle());
    }

    // The class is non-static, so every instance shares the outer goal's range and horizontal
    // settings as they were when the constructor ran.
    public class LookAtTarget extends Goal {

        private final Mob mob;
        @Nullable
        protected Entity lookAt;

        public LookAtTarget(Mob mob) {
            this.mob = mob;
            // Only the LOOK flag is claimed, so the goal does not compete for movement or jumping.
            this.setFlags(EnumSet.of(Goal.Flag.LOOK));
        }

        public boolean canUse() {
            LivingEntity targetentity = this.mob.P_();
            if (targetentity == null) {
                return false;
            } else if (targetentity.f(this.mob) > maxRange) {
                return false;
            } else {
                this.lookAt = targetentity;
                return true;
            }
        }


        public void start() {
        }

        /**
         * Returns whether the goal should keep running.
         */
        public boolean canContinueToUse() {
            // When fK() is true, the goal stops, however near the target is.
            if (this.mob.fK()) {
                return false;
            } else {
                // This depends on canUse having set lookAt first; while it is null this always
                // returns false.
                if (this.lookAt != null && this.lookAt.isAlive()) {
                    if (mob.f(this.lookAt) > maxRange) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        public void stop() {
            // Clearing lookAt here makes canContinueToUse return false until canUse assigns it
            // again.
            this.lookAt = null;
        }

        public void tick() {
            if (lookAt != null && lookAt.isAlive()) {
                // The height is the only coordinate the horizontal option changes.
                double eyeheight = onlyHorizontal ? mob.dp() : lookAt.dp();

                // The other two coordinates always come from the target, through dl() and getZ().
                this.mob.C().setLookAt(lookAt.dl(), eyeheight, lookAt.getZ());
            }


        }
    }

}
