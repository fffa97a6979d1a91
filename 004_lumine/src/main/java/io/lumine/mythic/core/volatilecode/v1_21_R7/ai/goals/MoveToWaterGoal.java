/*
 * Defines the moveToWater AI goal, which mirrors moveToLava except that its stop check uses the
 * mob's by() and its position test uses Blocks.J. Only the speed comes from the config line, and
 * create() builds a new TurtleGoToWaterGoal for the mob's net.minecraft entity on each call. In
 * the inner goal, c() continues only while by() is false and the stored position e still passes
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

@MythicAIGoal(name = "moveToWater", aliases = { "gotowater" }, description = "Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speed;
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// Only speed is read (keys speed or s, default 0.9). The two ranges stay at 8 and 2.
		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(entity));
	}

	private class TurtleGoToWaterGoal extends PathfinderGoalGotoTarget {
		private final EntityInsentient mob;

		public TurtleGoToWaterGoal(EntityInsentient mob) {
			// The cast throws ClassCastException for any mob that is not an EntityCreature, which
			// is why isValid() requires isCreature().
			super((EntityCreature) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
			this.mob = mob;
			a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
		}

		public BlockPosition k() {
			return e;
		}

		public boolean c() {
			// Because the test runs again on e, the goal ends as soon as that block stops
			// matching, even if the mob has not arrived yet.
			return (!this.mob.by()) && (a(this.mob.ao(), this.e));
		}

		@Override
		public boolean b() {
			// super.b() is not reached while by() is true.
			return (!this.mob.by()) && (super.b());
		}

		public boolean l() {
			// True once in every twenty values of d, for example 0, 20 and 40.
			return this.d % 20 == 0;
		}

		protected boolean a(IWorldReader iworldreader, BlockPosition blockposition) {
			// The state at the position must pass a(Blocks.J), and the state at blockposition.d()
			// must pass a(PathMode.a).
			return (iworldreader.a_(blockposition).a(Blocks.J)) && (iworldreader.a_(blockposition.d()).a(PathMode.a));
		}
	}
}
