/*
 * Registers a moveToWater goal that paths a mob to nearby water through the game's MoveToBlockGoal
 * search. Only speed comes from the config line, and the search ranges stay at 8 and 2. The inner
 * goal checks aV() on the mob before deferring to the base class in both canUse and a(). It
 * accepts a position holding water whose pos.c() state passes a(level, pos, LAND).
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

@MythicAIGoal(name = "moveToWater", aliases = "gotowater", description = "Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // Search ranges are not read here, so the field values 8 and 2 reach the base goal.
        this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
    }

    @Override
    public boolean isValid() {
        // Only living entities backed by a PathfinderMob pass this check, matching the
        // cast in the constructor.
        return entity.isLiving() && PathfinderHolder.getNMSEntity(this.entity) instanceof PathfinderMob;
    }

    @Override
    public Goal create() {
        // The mob passed in is cast to PathfinderMob by the inner constructor, which the check in
        // isValid covers.
        return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class TurtleGoToWaterGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {

        private final Mob mob;

        public TurtleGoToWaterGoal(Mob mob) {
            super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
        }

        public BlockPos getMoveToTarget() {
            return blockPos;
        }

        @Override
        public boolean canUse() {
            // Requires !aV(); otherwise the base search looks for a target.
            return !this.mob.aV() && super.canUse();
        }

        @Override
        public boolean a() {
            // Same aV() gate as canUse; when it fails, the superclass condition is never
            // evaluated.
            return !this.mob.aV() && super.a();
        }

        public boolean shouldRecalculatePath() {
            // Returns true once every 20 try ticks, e.g. at 0, 20 and 40.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // A water block at pos counts only if the state at pos.c() also passes a(level, pos,
            // LAND).
            return level.getBlockState(pos).is(Blocks.WATER) && level.getBlockState(pos.c()).a(level, pos, PathComputationType.LAND);
        }

    }
}
