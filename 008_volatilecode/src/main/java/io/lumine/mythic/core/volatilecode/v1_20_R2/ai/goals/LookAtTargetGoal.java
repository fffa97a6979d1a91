/*
 * Makes a mob keep facing its current target while that target is within range. The constructor
 * reads the range and a horizontal-only option from the config line, and keeps the range squared.
 * create wraps the mob's server handle in the inner LookAtTarget goal. In that goal, canUse stores
 * the target, tick points the look control at it each tick, and stop clears it.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R2.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.v1_20_R2.entity.CraftLivingEntity;

@MythicAIGoal(
		name = "lookAtTarget",
		aliases= {},
		description="Look at the current target"
		)
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder{
	private double speed;
	private double maxRange;
	private boolean onlyHorizontal;
	
	public LookAtTargetGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		
	    speed = mlc.getDouble(new String[] {"speed","s"}, 0.9D);
	    // The default of 32 becomes 1024 once it is squared below.
	    maxRange = mlc.getFloat(new String[] {"maxrange","range","r"}, 32F);
	    onlyHorizontal = mlc.getBoolean(new String[] {"onlyhorizontal","horizontal","h"}, false);
	    
	    // stored squared to compare against squared distances
	    maxRange = Math.pow(maxRange, 2);
	}

	@Override
	public boolean isValid() {
		return entity.isMob();
	}

	@Override
	public Goal create() {
		// The cast needs the Bukkit entity to be a CraftLivingEntity whose handle is a Mob;
		// isValid admits only entities for which isMob is true.
		return new LookAtTarget((Mob) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle());
	}
	
	public  class LookAtTarget extends Goal {
		
		private final Mob mob;
		/**
		 * Set only by canUse() when a target is in range, and cleared again by stop().
		 */
		@Nullable
		protected Entity lookAt;
		
		public LookAtTarget(Mob nmsMob) {
			this.mob = nmsMob;
			// Claiming only the LOOK flag lets this goal run alongside goals that move the mob.
			setFlags(EnumSet.of(Goal.Flag.LOOK));
		}
		
		public boolean canUse() {
			LivingEntity target = mob.q();
			if (target == null) return false;
			// The same squared limit is checked again in canContinueToUse, so a target that leaves
			// range ends the goal.
			if (target.f(mob) > maxRange) return false;
			// Stored so that tick and canContinueToUse keep working with this entity even if q()
			// later returns a different one.
			lookAt = target;
			return true;
		}

		public void start() {
		}

		@Override
		public boolean canContinueToUse() {
			if (!mob.attackable()) return false;
			if (lookAt != null && lookAt.bv()) {
				if (mob.f(lookAt) > maxRange) return false;
				return true;
			}
			return false;
		}
		
		@Override
		public void stop() {
			lookAt = null;
		}

		@Override
		public void tick() {
			if (lookAt != null && lookAt.bv()) {
				double lookY;
				// With onlyHorizontal set, the Y coordinate comes from the mob itself rather than
				// from the target.
				if (onlyHorizontal) lookY = mob.du();
				else lookY = lookAt.du();
				mob.G().setLookAt(lookAt.dq(), lookY, lookAt.dw());
			}
		}
	}
}
