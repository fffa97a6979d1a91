/*
 * Keeps a mob's gaze on its current target while that target stays within range. The outer class
 * reads the settings, and create builds the inner LookAtTarget goal, which reads maxRange and
 * onlyHorizontal from the outer instance on each use. canUse caches the target in lookAt,
 * canContinueToUse and tick work on that cached entity, and stop clears it.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.entity.CraftLivingEntity;

@MythicAIGoal(
		name = "lookAtTarget", 
		aliases = {}, 
		description = "Look at the current target")
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private double maxRange;
    private boolean onlyHorizontal;
    
    public LookAtTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
        // getFloat's result is widened to double. The default of 32 becomes 1024 after squaring.
        this.maxRange = mlc.getFloat(new String[]{"maxrange", "range", "r"}, 32F);
        this.onlyHorizontal = mlc.getBoolean(new String[]{"onlyhorizontal", "horizontal", "h"}, false);
        
        // stored squared for comparison with distanceToSqr
        this.maxRange = Math.pow(this.maxRange, 2);
    }
    
    @Override
    public boolean isValid() {
        // A mob is required because create casts the CraftBukkit handle to Mob.
        return this.entity.isMob();
    }
    
    @Override
    public Goal create() {
        return new LookAtTarget((Mob) ((CraftLivingEntity) this.entity.getBukkitEntity()).getHandle());
    }
    
    public class LookAtTarget extends Goal {
        private final Mob mob;
        @Nullable
        protected Entity lookAt;

        public LookAtTarget(Mob mob) {
            this.mob = mob;
            // The goal claims only the LOOK flag, so it can run alongside movement goals.
            this.setFlags(EnumSet.of(Goal.Flag.LOOK));
        }

        public boolean canUse() {
            LivingEntity target = this.mob.getTarget();
            if (target == null) return false;
            // Both sides of the comparison are squared. A target 40 blocks away gives 1600, which
            // is above the default 1024, so the goal does not start.
            if (target.distanceToSqr(mob) > maxRange) return false;
            this.lookAt = target;
            return true;
        }

        public void start() {}

        public boolean canContinueToUse() {
            // A mob with AI switched off stops looking at once.
            if (this.mob.isNoAi()) return false;
            else if (this.lookAt != null && this.lookAt.isAlive()) {
            	if (this.mob.distanceToSqr(this.lookAt) > maxRange) return false;
            	return true;
            } else return false;
         }

        public void stop() {
            this.lookAt = null;
        }

        public void tick() {
            if (this.lookAt.isAlive()) {
            	// With onlyHorizontal set, the look point is at the mob's own eye height, so it
            	// turns without tilting up or down.
            	double lookY = LookAtTargetGoal.this.onlyHorizontal ? this.mob.getEyeY() : this.lookAt.getEyeY();
                this.mob.getLookControl().setLookAt(this.lookAt.getX(), lookY, this.lookAt.getZ());
            }
        }
    }
    

}
