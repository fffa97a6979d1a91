/*
 * Lets a creature path toward nearby lava through the base block-search goal. Only speed is read
 * from the line config. The inner goal checks that the mob is not in liquid before both canUse and
 * a() defer to the base search. It recomputes its path every 20 tries and accepts a lava block
 * only if the state at pos.c() passes the land pathing test.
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
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    // No option sets the two ranges, so every instance searches 8 blocks horizontally and 2
    // vertically.
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class StriderGoToLavaGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
        /**
         * Holds the same Mob that was passed to super; the liquid checks read it.
         */
        private final Mob mob;

        public StriderGoToLavaGoal(Mob mob) {
            super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);

            this.mob = mob;
            this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
        }

        public BlockPos getMoveToTarget() {
            return this.blockPos;
        }

        /**
         * Refuses while the mob is in liquid; otherwise the base search looks for a target.
         */
        public boolean canUse() {
            return !this.mob.isInLiquid() && super.canUse();
        }

        public boolean a() {
            // The same liquid guard as canUse sits in front of the base a().
            return !this.mob.isInLiquid() && super.a();
        }

        public boolean shouldRecalculatePath() {
            // Returns true on tries 0, 20, 40 and so on; at tryTicks 25, for example, 25 % 20 is
            // 5, so the path is kept.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // Both conditions must hold: pos itself must be lava, and the state at pos.c() must
            // pass a(level, pos, LAND).
            return level.getBlockState(pos).is(Blocks.LAVA) && level.getBlockState(pos.c()).a(level, pos, PathComputationType.LAND);
        }
    }
}
