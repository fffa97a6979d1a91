/*
 * Defines a lookAtTarget goal that turns a mob's gaze toward an entity while that entity stays
 * within a configured range. The constructor reads speed, range and a horizontal-only flag from
 * the line config. create wraps the mob's server handle in LookAtTarget, which picks the entity
 * from mob.j() in canUse, keeps it while canContinueToUse holds, aims the look control in tick,
 * and drops it in stop.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftLivingEntity;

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
		this.speed = mlc.getDouble(new String[] {"speed", "s" }, 0.9D);
		// Read as a float and widened; the default 32 becomes 1024 after squaring, and range=10
		// becomes 100.
		this.maxRange = mlc.getFloat(new String[] {"maxrange", "range", "r"}, 32);
		this.onlyHorizontal = mlc.getBoolean(new String[] {"onlyhorizontal", "horizontal", "h"}, false);

		// Squared, since it is compared against squared distances
		this.maxRange = Math.pow(this.maxRange, 2);
	}

	@Override
	public boolean isValid() {
		return this.entity.isMob();
	}

	@Override
	public Goal create() {
		// Requires the Bukkit entity to be a CraftLivingEntity whose handle is a Mob; isValid
		// checks isMob before this runs.
		return new LookAtTarget((Mob) ((CraftLivingEntity) this.entity.getBukkitEntity()).getHandle());
	}

	public class LookAtTarget extends Goal {
		private final Mob mob;
		/**
		 * Set only in canUse, cleared in stop, and read by canContinueToUse and tick.
		 */
		@Nullable
		protected Entity lookAt;

		public LookAtTarget(Mob mob) {
			this.mob = mob;
			// Claims only the LOOK flag, so movement goals can run at the same time.
			this.setFlags(EnumSet.of(Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity lookedAt = this.mob.j();
			if (lookedAt == null) {
				return false;
			} else if (lookedAt.f(this.mob) > maxRange) {
				return false;
			} else {
				this.lookAt = lookedAt;
				return true;
			}
		}

		public void start() {}

		public boolean canContinueToUse() {
			// Ends when the mob is fall flying, when the target fails bs(), or when mob.f() to the
			// target exceeds maxRange.
			if (this.mob.isFallFlying()) return false;
			if (this.lookAt != null && this.lookAt.bs()) {
				if (this.mob.f(this.lookAt) > maxRange) return false;
				return true;
			}
			return false;
		}

		public void stop() {
			this.lookAt = null;
		}

		public void tick() {
			if (this.lookAt != null && this.lookAt.bs()) {
				// With onlyHorizontal, the mob's own eye height replaces the target's as the second
				// setLookAt argument.
				double lookY = onlyHorizontal ? this.mob.getEyeY() : this.lookAt.getEyeY();
				this.mob.E().setLookAt(this.lookAt.dn(), lookY, this.lookAt.dt());
			}
		}
	}
}
