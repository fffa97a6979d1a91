/*
 * Supplies the moveToLava goal (alias gotolava), which walks a creature to nearby lava. create()
 * builds an inner MoveToBlockGoal seeded with the configured speed and fixed search ranges. The
 * parent class searches for a block that passes isValidTarget, stores it in blockPos and paths
 * toward it. The inner goal declines to start while bt() is true, and it stops once bt() turns
 * true or the chosen block stops qualifying.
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
		name = "moveToLava",
		aliases = {
			"gotolava"		
		},
		description = "Path to nearby lava"
)
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speed;
	
	// Horizontal and vertical search ranges handed to MoveToBlockGoal; no config option changes
	// them.
	private int searchRange = 8;
	private int verticalSearchRange = 2;
	
	public MoveToLavaGoal(AbstractEntity entity, String name, MythicLineConfig mlc){
		super(entity, name, mlc);
		
		speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}
	
	@Override
	public Goal create() {
		return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(entity));
	}
	
	private class StriderGoToLavaGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
		private final Mob mob;
		
		public StriderGoToLavaGoal(Mob mob) {
			super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
			this.mob = mob;
			// Claiming JUMP and MOVE makes this goal exclusive with other goals that claim either
			// flag.
			this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
		}
		
		public BlockPos getMoveToTarget() {
			return blockPos;
		}		
		
		public boolean canContinueToUse() {
			// Stops once bt() returns true, or once blockPos no longer passes isValidTarget.
			return !this.mob.bt() && this.isValidTarget(this.mob.dO(), this.blockPos);
		}
		
		@Override
		public boolean canUse() {
			// bt() is tested first, so while it is true the parent's block search never runs.
			return !this.mob.bt() && super.canUse();
		}
		
		public boolean shouldRecalculatePath() {
			// tryTicks is counted up by the parent while it moves; a remainder of zero asks for a
			// new path at 0, 20, 40 and so on.
			return this.tryTicks % 20 == 0;
		}

		/**
		 * Both blocks are checked: the position itself must be lava, and the block above it must
		 * be passable by land pathfinding.
		 */
		protected boolean isValidTarget(LevelReader level, BlockPos pos) {
			return level.getBlockState(pos).is(Blocks.LAVA)
				&& level.getBlockState(pos.above()).isPathfindable(PathComputationType.LAND);		}
	}
}
