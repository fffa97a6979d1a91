/*
 * Makes a mob walk to a nearby lava block. The vanilla move-to-block goal does the searching and
 * pathing, while the overrides here decide what counts as lava and when to stop. The goal will not
 * start while the mob is already in lava and ends as soon as it enters lava.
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
        name = "moveToLava",
        aliases = "gotolava",
        description = "Path to nearby lava"
)
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    /**
     * Never set from config, so the parent's search always gets these values of 8 horizontally and
     * 2 vertically.
     */
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // Speed is the only option read here; the default is 0.9.
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        return new MoveToLavaGoal.StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class StriderGoToLavaGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
        private final Mob mob;

        public StriderGoToLavaGoal(Mob mob) {
            super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
        }

        public BlockPos getMoveToTarget() {
            // The mob navigates to the lava block's own position.
            return this.blockPos;
        }

        public boolean canContinueToUse() {
            // Ends once the mob is in lava, or once the chosen block is no longer a valid lava
            // target.
            return !this.mob.isInLava() && this.isValidTarget(this.mob.level(), this.blockPos);
        }

        public boolean canUse() {
            return !this.mob.isInLava() && super.canUse();
        }

        public boolean shouldRecalculatePath() {
            // The path is rebuilt every 20 try ticks, for example at 0, 20 and 40, so a moving or
            // changed target is picked up without repathing every tick.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // The block must be lava, and the block above it must be passable for land pathing, so
            // lava under a solid block is skipped.
            return level.getBlockState(pos).is(Blocks.LAVA) && level.getBlockState(pos.above()).isPathfindable(PathComputationType.LAND);
        }
    }
}
