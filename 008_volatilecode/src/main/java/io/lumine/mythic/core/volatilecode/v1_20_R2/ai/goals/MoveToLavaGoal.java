/*
 * Sends a creature toward lava. create wraps the creature in a subclass of the server's
 * MoveToBlockGoal, built with the configured speed, a search range of 8 and a vertical range of 2.
 * The subclass returns false from canUse and a() while the mob is in a liquid, and asks for a new
 * path every 20 tries. It accepts a position only when that position holds lava and the state at
 * pPos.c() passes a LAND path check.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R2.ai.PathfinderHolder;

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
		aliases = {"gotolava"},
		description = "Path to nearby lava"
		)
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder{
	private double speed;
	// These ranges have no config key; they are passed to the MoveToBlockGoal constructor each
	// time create builds a goal.
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
	}

	@Override
	public boolean isValid() {
		return entity.isCreature();
	}

	@Override
	public Goal create() {
		return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(entity));
	}

	private class StriderGoToLavaGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal
	{

		private final Mob mob;

		public StriderGoToLavaGoal(Mob mob) {
			// The outer fields are read when the goal is created, so the goal uses the speed
			// parsed from the config line.
			super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
			this.mob = mob;
			// Claiming JUMP and MOVE makes this goal compete with other movement goals rather than
			// run beside them.
			this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
		}

		public BlockPos getMoveToTarget() {
			return this.blockPos;
		}

		@Override
		public boolean canUse() {
			// Mobs in a liquid are rejected here and in a().
			return !this.mob.isInLiquid() && super.canUse();
		}

		@Override
		public boolean a() {
			return !this.mob.isInLiquid() && super.a();
		}

		public boolean shouldRecalculatePath() {
			// tryTicks is the superclass counter, so the result is true at counts 0, 20, 40 and so
			// on.
			return this.tryTicks % 20 == 0;
		}

		protected boolean isValidTarget(LevelReader pLevel, BlockPos pPos) {
			// Both checks must pass: the block must be lava, and the state at pPos.c() must return
			// true from a() for LAND pathfinding.
			return pLevel.getBlockState(pPos).is(Blocks.LAVA) && pLevel.getBlockState(pPos.c()).a(pLevel, pPos, PathComputationType.LAND);
		}
	}
}
