/*
 * Provides the moveToWater AI goal, which sends a creature to nearby water using the game's
 * move-to-block search. Only speed is configurable, while the horizontal range of 8 and the
 * vertical range of 2 are fixed. The inner goal reads those outer fields when it is built and
 * skips the search while the mob is already in water. It accepts a block as a target only if the
 * block is water and the block c() gives is pathfindable on land.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R4.ai.PathfinderHolder;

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
        aliases = { "gotowater" },
        description = "Path to nearby water"
)
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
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
            // arg1 : PathfinderMob
            // arg2 : double speedModifier
            // arg3 : int searchRange
            // arg4 : int verticalSearchRange
            super((PathfinderMob)mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);

            this.mob = mob;
            // JUMP and MOVE are claimed, so no other goal needing either flag runs alongside this
            // one.
            this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
        }

        public BlockPos getMoveToTarget() {
            // Returns the block position found by the parent search.
            return this.blockPos;
        }

        @Override
        public boolean canUse() {
            // A mob already in water never qualifies; otherwise the base search looks for a target.
            return !mob.isInWater() && super.canUse();
        }

        @Override
        public boolean a() {
            // Being in water also blocks this check, independent of the parent's result.
            return !mob.isInWater() && super.a();
        }

        public boolean shouldRecalculatePath() {
            // The path is recomputed on every 20th try tick: tryTicks values of 0, 20 and 40
            // recompute, and 1 to 19 do not.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader levelReader, BlockPos blockPos) {
            return levelReader.getBlockState(blockPos).is(Blocks.WATER) && levelReader.getBlockState(blockPos.c()).isPathfindable(PathComputationType.LAND);
        }
    }
}
