/*
 * Builds a pathfinding goal that sends a creature to nearby water, reusing the server's
 * MoveToBlockGoal search with a water-specific target test. Speed comes from the config with a
 * default of 0.9, while the ranges keep their field values of 8 and 2 because no key sets them.
 * Both start checks are vetoed while the mob's aZ() is true, and shouldRecalculatePath reports
 * true once every 20 try ticks.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathComputationType;

@MythicAIGoal(
	name="moveToWater",
	aliases="gotowater",
	description="Path to nearby water"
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
		return this.entity.isCreature();
	}

	@Override
	public Goal create() {
		return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(entity));
	}

	private class TurtleGoToWaterGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {

		/**
		 * This field hides the inherited field of the same name, and the aZ() checks read this
		 * copy.
		 */
		private final Mob mob;

		public TurtleGoToWaterGoal(final Mob mob) {
			super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange,
					MoveToWaterGoal.this.verticalSearchRange);
			this.mob = mob;
			this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
		}

		/**
		 * Exposes the base goal's current target position, which is null before any search has
		 * succeeded.
		 */
		public BlockPos getMoveToTarget() {
			return this.blockPos;
		}

		@Override
		public boolean canUse() {
			// The base search looks for a target. The goal stops while aZ() is true.
			return !this.mob.aZ() && super.canUse();
		}

		@Override
		public boolean a() {
			// aZ() vetoes the vanilla check before it runs.
			return !this.mob.aZ() && super.a();
		}

		public boolean shouldRecalculatePath() {
			// A tryTicks value of 40 yields true and 41 yields false, so only multiples of 20
			// qualify.
			return this.tryTicks % 20 == 0;
		}

		protected boolean isValidTarget(final LevelReader levelReader, final BlockPos blockPos) {
			// Only a position holding water passes, and the state at blockPos.c() must also return
			// true from a() for that position with LAND.
			return levelReader.getBlockState(blockPos).is(Blocks.WATER)
					&& levelReader.getBlockState(blockPos.c()).a(levelReader, blockPos,
							PathComputationType.LAND);
		}
	}
}
