/*
 * Registers a moveToLava goal for creatures, built on the server's move-to-block goal. The goal
 * walks toward a lava block found within a fixed search box, eight blocks across and two up and
 * down. A position counts only if it holds lava and the block at pos.c() passes a land path check.
 * Both start conditions are blocked while bg() is true, and the path is recalculated every twenty
 * tries. Only the speed comes from config.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R3.ai.PathfinderHolder;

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
    private int searchRange;
    private int verticalSearchRange;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The search ranges are fixed here and are not read from the line config.
        this.searchRange = 8;
        this.verticalSearchRange = 2;
        // The speed defaults to 0.9 and is handed to the base goal as its movement speed.
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
    }

    /**
     * @return boolean representing if the entity can use this pathfinder.
     */
    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(entity));
    }

    private class StriderGoToLavaGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
        private final Mob mob;

        public StriderGoToLavaGoal(Mob mob) {
            super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
            this.mob = mob;
            // This replaces any flags the base constructor set, leaving only JUMP and MOVE.
            this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
        }

        /**
         * Returns the target position that the base class's block search last chose.
         */
        public BlockPos getMoveToTarget() {
            return this.blockPos;
        }

        @Override
        public boolean canUse() {
            // Usable only while bg() is false and the base block search finds a valid target.
            return !this.mob.bg() && super.canUse();
        }

        @Override
        public boolean a() {
            // The same bg() guard as canUse, here applied in front of the base a() check.
            return !this.mob.bg() && super.a();
        }

        public boolean shouldRecalculatePath() {
            // This is true when tryTicks is 0, 20, 40 and so on, so the path is refreshed once
            // every twenty tries.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // Both parts must hold: the block at pos is lava, and the state at pos.c() passes a(),
            // which is called with pos and LAND.
            return level.getBlockState(pos).is(Blocks.LAVA) && level.getBlockState(pos.c()).a(level, pos, PathComputationType.LAND);
        }
    }

}
