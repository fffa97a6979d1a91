/*
 * Makes a mob walk to nearby water. It mirrors the lava goal, but tests for water and for
 * isInWater. The vanilla move-to-block goal scans and paths, while the overrides decide what
 * counts as a target. The goal does not start while the mob is in water and ends when the mob
 * reaches water.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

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
        aliases = "gotowater",
        description = "Path to nearby water"
)
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    private int searchRange = 8;
    /**
     * The constructor never reads these from config, so the search always uses 8 horizontally and
     * 2 vertically.
     */
    private int verticalSearchRange = 2;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // Only the speed is configurable; the default is 0.9.
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        return new MoveToWaterGoal.TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class TurtleGoToWaterGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
        private final Mob mob;

        public TurtleGoToWaterGoal(Mob mob) {
            super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
        }

        public BlockPos getMoveToTarget() {
            // The mob navigates to the water block's own position.
            return this.blockPos;
        }

        public boolean canContinueToUse() {
            // Stops when the mob is in water or when the chosen block stops being valid water.
            return !this.mob.isInWater() && this.isValidTarget(this.mob.level(), this.blockPos);
        }

        public boolean canUse() {
            return !this.mob.isInWater() && super.canUse();
        }

        public boolean shouldRecalculatePath() {
            // The path is recomputed only on try ticks divisible by 20, for example 0, 20 and 40.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // Requires water at pos and a block above it that land pathing can pass through.
            return level.getBlockState(pos).is(Blocks.WATER) && level.getBlockState(pos.above()).isPathfindable(PathComputationType.LAND);
        }
    }

}
