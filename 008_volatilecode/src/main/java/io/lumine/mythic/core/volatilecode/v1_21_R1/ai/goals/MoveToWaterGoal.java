/*
 * Supplies the moveToWater goal (alias gotowater), which walks a creature to nearby water.
 * create() builds an inner MoveToBlockGoal from the configured speed and fixed search ranges. The
 * parent class finds a block that passes isValidTarget, keeps it in blockPos and paths there. The
 * inner goal will not start while bf() is true, and it ends once bf() becomes true or the chosen
 * block no longer qualifies.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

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
		aliases = {
			"gotowater"		
		},
		description = "Path to nearby water"
)
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speed;
	
	// Search ranges of 8 horizontally and 2 vertically, passed to MoveToBlockGoal and never
	// changed by config.
	private int searchRange = 8;
	private int verticalSearchRange = 2;
	
	public MoveToWaterGoal(AbstractEntity entity, String name, MythicLineConfig mlc){
		super(entity, name, mlc);
		
		speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}
	
	@Override
	public Goal create() {
		return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(entity));
	}
	
	private class TurtleGoToWaterGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
		private final Mob mob;
		
		public TurtleGoToWaterGoal(Mob mob) {
			super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
			this.mob = mob;
			// With JUMP and MOVE claimed, this goal cannot run alongside other goals holding
			// either flag.
			this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
		}
		
		public BlockPos getMoveToTarget() {
			return blockPos;
		}
		
		public boolean canContinueToUse() {
			// Stops once bf() returns true, or once blockPos no longer passes isValidTarget.
			return !this.mob.bf() && this.isValidTarget(this.mob.dO(), this.blockPos);
		}
		
		@Override
		public boolean canUse() {
			// Checking bf() before super.canUse() skips the parent's block scan whenever bf() is
			// true.
			return !this.mob.bf() && super.canUse();
		}
		
		public boolean shouldRecalculatePath() {
			// The parent increments tryTicks while it moves; this repaths whenever tryTicks is a
			// multiple of 20, such as 0, 20 or 40.
			return this.tryTicks % 20 == 0;
		}
		
		/**
		 * The target block must be water, and the block directly above it must be pathfindable for
		 * land movement.
		 */
		protected boolean isValidTarget(LevelReader level, BlockPos pos) {
			return level.getBlockState(pos).is(Blocks.WATER)
				&& level.getBlockState(pos.above()).isPathfindable(PathComputationType.LAND);
		}
	}
}
