/*
 * Builds a pathfinding goal for creature mobs that walks toward nearby blocks passing the a()
 * check in the inner class, using a configurable speed and fixed search ranges. create() hands the
 * NMS entity to an inner goal that copies the outer speed and ranges into its superclass when
 * constructed.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathMode;

@MythicAIGoal(name = "moveToWater", aliases = {"gotowater"}, description = "Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speed;
	// Not configurable; sent to the superclass along with verticalSearchRange (2).
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// Defaults to 0.9 if neither "speed" nor "s" is set.
		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}
	
	public PathfinderGoal create() {
		return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(this.entity));
	}
	private class TurtleGoToWaterGoal extends PathfinderGoalGotoTarget {
		private final EntityInsentient mob;

		public TurtleGoToWaterGoal(EntityInsentient mob) {
			// Throws ClassCastException when the NMS entity is not an EntityCreature.
			super((EntityCreature)mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
			this.mob = mob;
			this.a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
		}

		public BlockPosition k() {
			return this.e;
		}

		public boolean c() {
			// False whenever mob.bf() is true; otherwise the a() test below is re-applied to the
			// stored position e.
			return !this.mob.bf() && this.a(this.mob.dO(), this.e);
		}

		public boolean b() {
			// Same mob.bf() gate as c(), then the superclass decides.
			return !this.mob.bf() && super.b();
		}

		public boolean l() {
			// Fires on multiples of 20 of d, e.g. 20 and 40 but not 21.
			return this.d % 20 == 0;
		}

		protected boolean a(IWorldReader world, BlockPosition pos) {
			// Requires the block state at pos to match Blocks.G and the state at pos.d() to match
			// PathMode.a.
			return world.a_(pos).a(Blocks.G) && world.a_(pos.d()).a(PathMode.a);
		}
	}
}
