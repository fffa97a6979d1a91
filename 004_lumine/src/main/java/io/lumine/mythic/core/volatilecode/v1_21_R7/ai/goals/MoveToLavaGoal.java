/*
 * Defines the moveToLava AI goal, a goto-target goal whose position test and stop rule are fixed
 * in code; only the speed comes from the config line. create() builds a new StriderGoToLavaGoal
 * for the mob's net.minecraft entity on each call. In the inner goal, b() and c() both refuse
 * while the mob's bN() is true, and c() continues only while the stored position e still passes
 * a().
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathMode;

@MythicAIGoal(name = "moveToLava", aliases = { "gotolava" }, description = "Path to nearby lava")
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speed;
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// Only speed is read (keys speed or s, default 0.9). searchRange and verticalSearchRange
		// keep their field values of 8 and 2.
		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(entity));
	}

	private class StriderGoToLavaGoal extends PathfinderGoalGotoTarget {
		private final EntityInsentient mob;

		public StriderGoToLavaGoal(EntityInsentient mob) {
			super((EntityCreature) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
			this.mob = mob;
			a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
		}

		public BlockPosition k() {
			return e;
		}

		public boolean c() {
			// bN() is checked first, so the position test is skipped while it is true. Otherwise
			// a() runs again on e, and the goal stops as soon as the block there no longer
			// matches.
			return (!this.mob.bN()) && (a(this.mob.ao(), this.e));
		}

		@Override
		public boolean b() {
			// Because of short-circuiting, super.b() is never called while bN() is true.
			return (!this.mob.bN()) && (super.b());
		}

		public boolean l() {
			// Returns true for one value of d in every twenty, for example 0, 20 and 40.
			return this.d % 20 == 0;
		}

		protected boolean a(IWorldReader iworldreader, BlockPosition blockposition) {
			// Both reads must pass: the state at the position against Blocks.K, and the state at
			// blockposition.d() against PathMode.a.
			return (iworldreader.a_(blockposition).a(Blocks.K)) && (iworldreader.a_(blockposition.d()).a(PathMode.a));
		}
	}
}
