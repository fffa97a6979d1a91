/*
 * Defines the moveWithinDistanceOfTarget AI goal, a hand-written goal that picks a random point
 * relative to the mob's target and walks there while the target stays inside a configured distance
 * band. The constructor squares the minimum and maximum ranges once, and the inner goal compares
 * them with target.g(mob). b() stores the target and a destination point, d() passes that point to
 * the mob's N() at the configured speed, c() decides whether to keep going, and e() drops the
 * stored target.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3D;

@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = { "moveWithin" }, description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speedModifier;

	private double minRangeSq;
	private double maxRangeSq;

	public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1.0D);

		// Defaults are 10 and 32. They are squared below, so 10 becomes 100 and 32 becomes 1024,
		// and these squares are what b() and c() compare against.
		double minRange = mlc.getDouble(new String[] { "minrange", "range", "r", "distance", "d" }, 10);
		double maxRange = mlc.getDouble(new String[] { "maxrange", "maxr" }, 32);

		this.minRangeSq = (minRange * minRange);
		this.maxRangeSq = (maxRange * maxRange);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
	}

	public class MoveWithinDistanceOfTargetGoal extends net.minecraft.world.entity.ai.goal.PathfinderGoal {
		private final EntityCreature mob;

		@Nullable
		private EntityLiving target;

		private double wantedX;
		private double wantedY;
		private double wantedZ;

		public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
			this.mob = mob;
			// Only Type.a is passed here, whereas the goto-target goals in this package pass both
			// Type.c and Type.a.
			a(EnumSet.of(PathfinderGoal.Type.a));
		}

		public boolean b() {
			// target is stored even when b() then returns false, and c() reads that stored value.
			this.target = this.mob.ag_();
			if (this.target == null) {
				return false;
			}
			double distance = this.target.g(this.mob);
			// Both bounds are inclusive. With the defaults, values of exactly 100 and 1024 pass,
			// while 99 and 1025 do not.
			if (!(distance < MoveWithinGoal.this.minRangeSq) && !(distance > MoveWithinGoal.this.maxRangeSq)) {
				Vec3D moveTo = DefaultRandomPos.a(this.mob, 16, 7, this.target.dI(), 1.5707963705062866);
				// When no point is found the goal does not start, and the wanted coordinates from
				// an earlier run stay unchanged.
				if (moveTo == null) {
					return false;
				}
				this.wantedX = moveTo.g;
				this.wantedY = moveTo.h;
				this.wantedZ = moveTo.i;
				return true;
			}

			return false;
		}

		public boolean c() {
			// The goal stops when mob.N().l() is true, when the target is null or fails cb(), or
			// when the value leaves the same inclusive band that b() uses.
			if (this.mob.N().l()) {
				return false;
			}
			if ((this.target == null) || (!this.target.cb())) {
				return false;
			}
			double distance = this.target.g(this.mob);
			if ((distance < MoveWithinGoal.this.minRangeSq) || (distance > MoveWithinGoal.this.maxRangeSq)) {
				return false;
			}

			return true;
		}

		public void e() {
			// With target cleared, c() returns false until the next b() reads the target from the
			// mob again.
			this.target = null;
		}

		public void d() {
			// This uses the point chosen by the last successful b() and does not recompute it, so
			// the mob heads to that same point however the target moves.
			this.mob.N().a(this.wantedX, this.wantedY, this.wantedZ, MoveWithinGoal.this.speedModifier);
		}
	}
}
