/*
 * Builds a pathfinding goal that sends a creature to nearby lava, reusing the server's
 * MoveToBlockGoal search with a lava-specific target test. Only the speed is configurable; the
 * horizontal and vertical ranges keep their field values of 8 and 2.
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
	name="moveToLava",
	aliases="gotolava",
	description="Path to nearby lava"
)
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	private double speed;
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		// Speed defaults to 0.9, and no key is read for either range field.
		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public Goal create() {
		return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(entity));
	}

	private class StriderGoToLavaGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {

		/**
		 * This field hides the inherited mob field inside this class, and the bn() checks read
		 * this one.
		 */
		private final Mob mob;

		public StriderGoToLavaGoal(final Mob mob) {
			super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange,
					MoveToLavaGoal.this.verticalSearchRange);
			this.mob = mob;
			this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
		}

		/**
		 * Returns the current target, which is null until a search has set one.
		 */
		public BlockPos getMoveToTarget() {
			return this.blockPos;
		}

		@Override
		public boolean canUse() {
			// The base search looks for a target. The goal stops as soon as bn() is true.
			return !this.mob.bn() && super.canUse();
		}

		@Override
		public boolean a() {
			// This uses the same veto as canUse: the inherited check is not called at all while
			// bn() is true.
			return !this.mob.bn() && super.a();
		}

		public boolean shouldRecalculatePath() {
			// Returns true on every 20th try tick, such as 0, 20 and 40, and false in between.
			return this.tryTicks % 20 == 0;
		}

		protected boolean isValidTarget(final LevelReader levelReader, final BlockPos blockPos) {
			// The position itself must hold lava, and the second test asks the state at
			// blockPos.c() about blockPos with LAND path computation.
			return levelReader.getBlockState(blockPos).is(Blocks.LAVA)
					&& levelReader.getBlockState(blockPos.c()).a(levelReader, blockPos,
							PathComputationType.LAND);
		}
	}
}
