/*
 * Supplies a goal that paths a creature toward its target while the target stays inside a distance
 * band. The ranges are parsed and squared once in the constructor. The inner goal caches the
 * target in b() and keeps running in c() only for that same target while it is still in range. It
 * starts a path in d(), re-paths on every tenth call of a(), and clears its state in e().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name = "moveWithinDistanceOfTarget", aliases = { "moveWithin" }, description = "Moves towards the target to be within a certain range")
public class MoveWithinGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speedModifier;
	// Stored squared so that inRange compares without a square root; the inner goal reads them
	// directly.
	private double minRangeSq, maxRangeSq;

	public MoveWithinGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		this.speedModifier = mlc.getDouble(new String[] { "speed", "s" }, 1.0D);
		// The minimum also answers to range, r, distance and d, defaulting to 10; for example,
		// minrange 10 and maxrange 32 give 100 and 1024.
		double minRange = mlc.getDouble(new String[] { "minrange", "minrange", "range", "r", "distance", "d" }, 10.0);
		double maxRange = mlc.getDouble(new String[] { "maxrange", "maxrange", "maxr" }, 32.0);
		this.minRangeSq = minRange * minRange;
		this.maxRangeSq = maxRange * maxRange;
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(entity));
	}

	public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {
		private final EntityCreature mob;
		@Nullable
		private EntityLiving target;
		private int repathDelay;

		public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
			this.mob = mob;
			this.a(EnumSet.of(Type.a));
		}

		public boolean b() {
			this.target = this.mob.e();
			return inRange();
		}

		public boolean c() {
			// Continues only while mob.e() is the very instance cached in b(); switching to
			// another target ends the goal until b() runs again.
			return this.target == this.mob.e() && inRange();
		}

		public void e() {
			this.target = null;
			this.mob.S().n();
		}

		public void d() {
			this.repathDelay = 10;
			this.mob.S().a(this.target, MoveWithinGoal.this.speedModifier);
		}

		public boolean Y_() {
			return true;
		}

		public void a() {
			// After d() sets 10, the tenth call reaches zero, re-issues the path call and resets
			// the counter.
			if (--this.repathDelay > 0) {
				return;
			}
			this.repathDelay = 10;
			this.mob.S().a(this.target, MoveWithinGoal.this.speedModifier);
		}
		
		/**
		 * Both bounds are inclusive; a null target, or one for which bX() is false, counts as out
		 * of range.
		 */
		private boolean inRange() {
			if (this.target == null || !this.target.bX()) {
				return false;
			}
			final double distance = this.target.g(mob);
			return distance >= minRangeSq && distance <= maxRangeSq;
		}
	}
}
