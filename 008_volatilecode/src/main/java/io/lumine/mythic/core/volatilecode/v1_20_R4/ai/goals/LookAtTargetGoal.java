/*
 * Provides the lookAtTarget AI goal, which keeps a mob looking at its current target while that
 * target stays in range. The outer class reads the config and squares maxRange once, and create()
 * wraps the mob's handle in the inner LookAtTarget, which reads those outer fields. canUse caches
 * the target in lookAt and tick aims the look control at it. canContinueToUse gives up on the
 * target once it is out of range or bD() is false, and stop clears it.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R4.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntity;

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

        this.speed =    mlc.getDouble(new String[] { "speed", "s" }, 0.9);
        this.maxRange = mlc.getFloat(new String[] {"maxrange", "range", "r"}, 32f);
        this.onlyHorizontal = mlc.getBoolean(new String[] {"onlyhorizontal", "horizontal", "h"}, false);
        // maxRange is stored squared so it compares directly with distanceToSqr: the default 32
        // becomes 1024, so a target 30 blocks away (900) qualifies and one 33 away (1089) does
        // not.
        this.maxRange = Math.pow(maxRange, 2);
    }

    @Override
    public boolean isValid() {
        return entity.isMob();
    }

    @Override
    public Goal create() {
        return new LookAtTarget((Mob) ((CraftEntity) entity.getBukkitEntity()).getHandle());
    }

    public class LookAtTarget extends Goal {

        private final Mob mob;
        @Nullable
        protected Entity lookAt;


        public LookAtTarget(Mob mob) {
            this.mob = mob;
            // Only the LOOK flag is claimed, so goals that need movement can run at the same time.
            this.setFlags(EnumSet.of(Flag.LOOK));
        }

        public boolean canUse() {
            LivingEntity target = mob.p();
            if (target == null) {
                return false;
            } else {
                double distance = target.distanceToSqr(mob);
                if (distance > maxRange) {
                    return false;
                } else {
                    lookAt = target;
                    return true;
                }
            }
        }

        public void start() {
        }

        public boolean canContinueToUse() {
            if (mob.gg()) {
                return false;
            }

            if (lookAt != null && lookAt.bD()) {
                double distance = mob.distanceToSqr(lookAt);

                if (distance > maxRange) {
                    return false;
                }
                
                return true;
            }

            return false;
        }

        public void stop() {
            this.lookAt = null;
        }
        
        public void tick() {
            if (lookAt != null && lookAt.bD()) {
                // With onlyHorizontal set, the mob's own dy() is used for the height coordinate
                // instead of the target's.
                double lookY = onlyHorizontal ? mob.dy() : lookAt.dy();
                mob.G().setLookAt(lookAt.du(), lookY, lookAt.dA());
            }
        }
    }
}
