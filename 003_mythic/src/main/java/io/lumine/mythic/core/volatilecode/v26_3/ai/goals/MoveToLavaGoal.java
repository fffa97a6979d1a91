/*
 * Lets a Mythic mob that is a creature path to nearby lava when it is not already in it. The outer
 * class reads the speed option (default 0.9) from the mob's config line, and create() builds an
 * inner MoveToBlockGoal that searches 8 blocks out and 2 up or down for a lava block with a
 * land-pathable block above it. The goal ends once the mob is in lava or the chosen block stops
 * qualifying.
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

@MythicAIGoal(name = "moveToLava", aliases = "gotolava", description = "Path to nearby lava")
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder{

	/**
	 * Speed modifier handed to the block goal's constructor; set once from the "speed" or "s"
	 * option.
	 */
	private double speed;
	
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(entity));
	}
	
	private class StriderGoToLavaGoal extends MoveToBlockGoal {
		private final Mob mob;
		
		public StriderGoToLavaGoal(Mob mob) {
			super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange,
					MoveToLavaGoal.this.verticalSearchRange);
			this.mob = mob;
			// Claiming both JUMP and MOVE keeps other goals that need either flag from running at
			// the same time.
			this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
		}

		@Override
		public BlockPos getMoveToTarget() {
			// Navigation aims at the found lava block itself.
			return this.blockPos;
		}
		
		@Override
		public boolean canContinueToUse() {
			return !mob.isInLava() && isValidTarget(mob.level(), this.blockPos);
		}

		@Override
		public boolean canUse() {
			return !mob.isInLava() && super.canUse();
		}

		@Override
		public boolean shouldRecalculatePath() {
			// Recomputes the path once every 20 try ticks, e.g. at ticks 0, 20 and 40.
			return this.tryTicks % 20 == 0;
		}

		@Override
		protected boolean isValidTarget(LevelReader level, BlockPos pos) {
			return level.getBlockState(pos).is(Blocks.LAVA)
				&& level.getBlockState(pos.above()).isPathfindable(PathComputationType.LAND);
		}
		
	}
}
