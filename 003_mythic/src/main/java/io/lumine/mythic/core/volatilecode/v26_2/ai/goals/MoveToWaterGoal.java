/*
 * Makes a mob path to a nearby water block that has land-pathable space above it, and stops once
 * the mob is in water. Only the speed is configurable (default 0.9); create() builds a vanilla
 * move-to-block goal searching 8 blocks horizontally and 2 vertically, with the water test and the
 * stop rules overridden.
 */
package io.lumine.mythic.core.volatilecode.v26_2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_2.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathComputationType;

@MythicAIGoal(
		name = "moveToWater",
		aliases = "gotowater",
		description = "Path to nearby water"
)
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speed;
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new MoveToWaterGoal.TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(entity));
	}

	private class TurtleGoToWaterGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
		private final Mob mob;

		public TurtleGoToWaterGoal(Mob mob) {
			super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
			this.mob = mob;
			// Taking both JUMP and MOVE keeps other goals that use either flag from running
			// alongside this one.
			setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
		}

		@Override
		public BlockPos getMoveToTarget() {
			return blockPos;
		}

		@Override
		public boolean canContinueToUse() {
			// Stops when the mob is already in water or the target block no longer qualifies.
			return !mob.isInWater() && isValidTarget(mob.level(), blockPos);
		}

		@Override
		public boolean canUse() {
			return !mob.isInWater() && super.canUse();
		}

		@Override
		public boolean shouldRecalculatePath() {
			// The base goal increments tryTicks while moving, so a new path is requested every 20
			// of those ticks.
			return tryTicks % 20 == 0;
		}

		@Override
		protected boolean isValidTarget(LevelReader iworldreader, BlockPos blockposition) {
			// Requiring a passable block above rules out water sealed under a solid block.
			return iworldreader.getBlockState(blockposition).is(Blocks.WATER) && iworldreader.getBlockState(blockposition.above()).isPathfindable(PathComputationType.LAND);
		}
	}
}
