/*
 * Defines a moveToLava goal that sends a creature toward nearby lava by subclassing the game's
 * MoveToBlockGoal. The constructor reads speed and fixes the search ranges. create builds the
 * inner goal. Its isValidTarget accepts a lava block whose blockPos.c() state passes a for
 * PathComputationType.LAND, and both canUse and a() are blocked while mob.bi() is true.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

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
		aliases = "gotolava",
		description = "Path to nearby lava"
		)
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private double speed;
	private int searchRange, verticalSearchRange;

	public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speed = mlc.getDouble(new String[] {"speed", "s" }, 0.9D);
		// Fixed rather than configurable: 8 horizontal and 2 vertical, both handed to the base
		// search.
		this.searchRange = 8;
		this.verticalSearchRange = 2;
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public Goal create() {
		return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(this.entity));
	}

	private class StriderGoToLavaGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
		private final Mob mob;

		public StriderGoToLavaGoal(Mob mob) {
			// Requires a PathfinderMob for the base class; the mob is also kept as a Mob for the
			// bi() checks.
			super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
			this.mob = mob;
			// Replaces the base flags with JUMP and MOVE.
			this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
		}

		public BlockPos getMoveToTarget() {
			return this.blockPos;
		}

		@Override
		public boolean canUse() {
			// The base search looks for a target.
			return !this.mob.bi() && super.canUse();
		}

		@Override
		public boolean a() {
			return !this.mob.bi() && super.a();
		}

		public boolean shouldRecalculatePath() {
			// True every 20 ticks: tryTicks of 0, 20 and 40 recalculate, but 15 does not.
			return this.tryTicks % 20 == 0;
		}

		protected boolean isValidTarget(LevelReader levelReader, BlockPos blockPos) {
			return levelReader.getBlockState(blockPos).is(Blocks.LAVA) && levelReader.getBlockState(blockPos.c()).a(levelReader, blockPos, PathComputationType.LAND);
		}
	}
}
