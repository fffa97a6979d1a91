/*
 * Drives a creature toward a random point picked relative to its current target, but only while
 * the target's g() value lies between the squared min and max ranges. b() picks and stores the
 * point, c() re-checks the bounds, d() issues the move with the stored coordinates and e() drops
 * the target.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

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
		double minRange = mlc.getDouble(new String[] { "minrange", "minrange", "range", "r", "distance", "d" }, 10.0D);
		double maxRange = mlc.getDouble(new String[] { "maxrange", "maxrange", "maxr" }, 32.0D);
		// Squares are kept so the bounds compare directly with target.g(mob); with defaults 10 and
		// 32 they are 100 and 1024.
		this.minRangeSq = minRange*minRange;
		this.maxRangeSq = maxRange*maxRange;
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}
	
	public PathfinderGoal create() {
		return new MoveWithinDistanceOfTargetGoal(PathfinderHolder.getNMSEntity(this.entity));
	}
	
	public class MoveWithinDistanceOfTargetGoal extends PathfinderGoal {
		private final EntityCreature mob;
		@Nullable
		private EntityLiving target;
		private double wantedX;
		private double wantedY;
		private double wantedZ;
	
		public MoveWithinDistanceOfTargetGoal(EntityCreature mob) {
			this.mob = mob;
			this.a(EnumSet.of(Type.a));
		}
	
		public boolean b() {
			// The target stays assigned even when a later check fails, until e() clears it.
			this.target = this.mob.p();
			if (this.target == null) {
				return false;
			} else {
				double distance = this.target.g(this.mob);
	
				// With default bounds, a value of 50 is under 100 and the goal does not start.
				if (distance < minRangeSq || distance > maxRangeSq) {
					return false;
				}
	
				Vec3D moveTo = DefaultRandomPos.a(mob, 16, 7, target.dm(), ((float)Math.PI / 2F));
	
				// On null the goal does not start and the wanted coordinates keep their previous
				// values.
				if (moveTo == null) {
					return false;
				} else {
					wantedX = moveTo.c;
					wantedY = moveTo.d;
					wantedZ = moveTo.e;
					return true;
				}
			}
		}
	
		public boolean c() {
			// Order matters: the null test runs before target.bE() and target.g() are called.
			if (this.mob.N().l() || this.target == null || !this.target.bE()) {
				return false;
			} else {
				double distance = this.target.g(this.mob);
				if (distance < minRangeSq || distance > maxRangeSq) {
					return false;
				}
				return true;
			}
		}
	
		public void e() {
			this.target = null;
		}
	
		public void d() {	
			// Reuses the coordinates from the last successful b(); nothing is recomputed here.
			this.mob.N().a(wantedX, wantedY, wantedZ, speedModifier);
		}
	}



}
