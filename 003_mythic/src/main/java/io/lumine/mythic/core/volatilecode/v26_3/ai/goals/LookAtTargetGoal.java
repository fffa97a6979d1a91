/*
 * Keeps a mob's gaze on its current attack target while that target stays within range. The outer
 * class reads the range and a horizontal-only flag. create() builds the inner LookAtTarget goal on
 * the mob's NMS handle. That goal picks up the target in canUse, keeps it while it is alive and in
 * range, and steers the look control on each tick.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.craftbukkit.entity.CraftLivingEntity;

@MythicAIGoal(name = "lookAtTarget", aliases = {}, description = "Look at the current target")
public class LookAtTargetGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speed;
	private double maxRange;
	private boolean onlyHorizontal;

	public LookAtTargetGoal(final AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9);
		this.maxRange = mlc.getFloat(new String[] {"maxrange", "range", "r"}, 32f);
		this.onlyHorizontal = mlc.getBoolean(new String[]{"onlyhorizontal", "horizontal", "h"}, false);
		// The range is squared once here so the goal can compare it with distanceToSqr without a
		// square root. The default 32 becomes 1024, so a target 30 blocks away (900) is in range
		// and one 33 blocks away (1089) is not.
		this.maxRange = Math.pow(this.maxRange, 2);
	}

	@Override
	public boolean isValid() {
		// A mob is required because create() casts the handle to Mob.
		return entity.isMob();
	}

	@Override
	public Goal create() {
		return new LookAtTarget((Mob) ((CraftLivingEntity) entity.getBukkitEntity()).getHandle());
	}

	public class LookAtTarget extends Goal {
		private final Mob mob;

		@Nullable
		protected Entity lookAt;

		public LookAtTarget(final Mob mob) {
			this.mob = mob;
			// Claims only the LOOK flag, so movement and attack goals can run at the same time.
			this.setFlags(EnumSet.of(Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			final LivingEntity targetEntity = this.mob.getTarget();
			if (targetEntity == null) {
				return false;
			}

			if (targetEntity.distanceToSqr(this.mob) > LookAtTargetGoal.this.maxRange) {
				// Out of range
				return false;
			}

			this.lookAt = targetEntity;
			return true;
		}

		@Override
		public void start() {
		}

		@Override
		public boolean canContinueToUse() {
			if (this.mob.isNoAi()) {
				return false;
			}
			// Checks the entity captured in canUse rather than the mob's current target, so a
			// change of target alone does not end the goal.
			if ((this.lookAt == null) || !this.lookAt.isAlive()) {
				return false;
			}

			if (this.mob.distanceToSqr(this.lookAt) > LookAtTargetGoal.this.maxRange) {
				// Out of range
				return false;
			}

			return true;
		}

		@Override
		public void stop() {
			this.lookAt = null;
		}

		@Override
		public void tick() {
			if (this.lookAt.isAlive()) {
				// With onlyHorizontal set, the mob aims at its own eye height, which keeps its
				// gaze level while still turning to face the target.
				final double lookY = LookAtTargetGoal.this.onlyHorizontal ? mob.getEyeY() : lookAt.getEyeY();
				this.mob.getLookControl().setLookAt(this.lookAt.getX(), lookY, this.lookAt.getZ());
			}
		}
	}
}
