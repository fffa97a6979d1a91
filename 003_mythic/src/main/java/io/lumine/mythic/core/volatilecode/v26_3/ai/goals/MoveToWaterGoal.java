/*
 * Lets a Mythic mob that is a creature path to nearby water when it is not already in it. The
 * outer class reads the speed option (default 0.9), and create() builds an inner MoveToBlockGoal
 * that searches 8 blocks out and 2 up or down for a water block with a land-pathable block above
 * it. The goal ends once the mob is in water or the chosen block stops qualifying.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathComputationType;

@MythicAIGoal(name = "moveToWater", aliases = "gotowater", description = "Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder{

	private double speed;
	
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(entity));
	}
	
	@SuppressWarnings("deprecation")
	private class TurtleGoToWaterGoal extends MoveToBlockGoal {
		private final Mob mob;
		
		public TurtleGoToWaterGoal(Mob mob) {
			super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange,
					MoveToWaterGoal.this.verticalSearchRange);
			this.mob = mob;
			// Claiming both JUMP and MOVE keeps other goals that need either flag from running at
			// the same time.
			this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
		}

		@Override
		public BlockPos getMoveToTarget() {
			return this.blockPos;
		}
		
		@Override
		public boolean canContinueToUse() {
			// Re-checks the target block on every continuation test, so the goal stops if that
			// block is no longer water or its upper neighbour becomes unpathable.
			return !mob.isInWater() && isValidTarget(mob.level(), this.blockPos);
		}

		@Override
		public boolean canUse() {
			return !mob.isInWater() && super.canUse();
		}

		@Override
		public boolean shouldRecalculatePath() {
			// Recomputes the path once every 20 try ticks, e.g. at ticks 0, 20 and 40.
			return this.tryTicks % 20 == 0;
		}

		@Override
		protected boolean isValidTarget(LevelReader level, BlockPos pos) {
			return level.getBlockState(pos).is(Blocks.WATER)
				&& level.getBlockState(pos.above()).isPathfindable(PathComputationType.LAND);
		}
		
	}
}
