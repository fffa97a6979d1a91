/*
 * Provides a moveToWater goal that sends a creature to a nearby water block. TurtleGoToWaterGoal
 * extends Minecraft's MoveToBlockGoal and supplies the configured speed and fixed search ranges.
 * It gates both activation checks on aZ() being false and accepts only water positions that also
 * pass the check in isValidTarget.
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

@MythicAIGoal(name = "moveToWater", aliases = "gotowater", description = "Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	
	private double speed;
	private int searchRange = 8;
	private int verticalSearchRange = 2;
	
	public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		
		this.speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9);
	}
	
	@Override
	public boolean isValid() {
		return entity.isCreature();
	}
	
	@Override
	public Goal create() {
		return new TurtleGoToWaterGoal( PathfinderHolder.getNMSEntity(entity));
	}
	
	private class TurtleGoToWaterGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
		private final Mob mob;
		
		public TurtleGoToWaterGoal(Mob mob) {
			
			// Speed, 8 and 2 are copied into the superclass at construction. Only speed comes from
			// config; the two ranges are fixed.
			super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
		}

		public BlockPos getMoveToTarget() {
			return this.blockPos;
		}
		
		@Override
		public boolean canUse() {
			// canUse() and a() both add the same aZ() precondition before deferring to
			// MoveToBlockGoal's own check.
			return !mob.aZ() && super.canUse();
		}

		@Override
		public boolean a() {
			return !mob.aZ() && super.a();
		}
		
		public boolean shouldRecalculatePath() {
			// Returns true on every 20th value of tryTicks: 0, 20 and 40 give true, while 7 gives
			// false.
			return (this.tryTicks % 20) == 0;
		}

		protected boolean isValidTarget(LevelReader levelReader, BlockPos pos) {
			// A position qualifies only if its block is water and the block state at pos.c()
			// passes a(levelReader, pos, LAND).
			return levelReader.getBlockState(pos).is(Blocks.WATER) && levelReader.getBlockState(pos.c()).a(levelReader, pos, PathComputationType.LAND);
		}

		
	}
	
}
