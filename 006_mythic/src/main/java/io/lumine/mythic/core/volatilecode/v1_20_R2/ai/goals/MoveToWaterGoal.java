/*
 * Lets a creature path toward nearby water through the base block-search goal. Speed comes from
 * the line config, while the ranges stay fixed. create() wraps the entity's NMS mob in the inner
 * goal. Before canUse or a() hands off to the base search, the mob's aX() must be false. The goal
 * recomputes its path every 20 tries and accepts a water block only if the state at pos.c() passes
 * the land pathing test.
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

/**
 * Same shape as the lava goal but with its own target check. isValid asks for a creature.
 */
@MythicAIGoal(
        name = "moveToWater",
        aliases = {"gotowater"},
        description = "Path to nearby water"
)
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private int searchRange = 8;
    // The constructor never overwrites the ranges, so the search always spans 8 blocks
    // horizontally and 2 vertically.
    private int verticalSearchRange = 2;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class TurtleGoToWaterGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
        /**
         * Keeps the Mob given to super so the aX() guards can read it.
         */
        private final Mob mob;

        public TurtleGoToWaterGoal(Mob mob) {
            super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);

            this.mob = mob;
            this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
        }

        public BlockPos getMoveToTarget() {
            return this.blockPos;
        }

        public boolean canUse() {
            // Refuses while aX() is true; otherwise the base search looks for a target.
            return !this.mob.aX() && super.canUse();
        }

        public boolean a() {
            // Applies the same aX() guard as canUse before the base a() is consulted.
            return !this.mob.aX() && super.a();
        }

        public boolean shouldRecalculatePath() {
            // tryTicks of 0, 20 or 40 trigger a new path, while 30 gives 30 % 20 = 10, so the
            // current path is kept.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // pos must be water, and the state at pos.c() must pass a(level, pos, LAND); either
            // check failing rejects the position.
            return level.getBlockState(pos).is(Blocks.WATER) && level.getBlockState(pos.c()).a(level, pos, PathComputationType.LAND);
        }
    }
}
