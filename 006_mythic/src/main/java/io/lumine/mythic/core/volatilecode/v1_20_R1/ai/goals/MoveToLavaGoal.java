/*
 * Registers a moveToLava goal that paths a creature to nearby lava using the game's
 * MoveToBlockGoal search. Only speed is read from the config line, and the search ranges stay at
 * their field values. The inner goal checks bi() on the mob before deferring to the base class in
 * both canUse and a(). It accepts a position when the state there is lava and the state at pos.c()
 * passes a(level, pos, LAND).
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

@MythicAIGoal(name = "moveToLava", aliases = "gotolava", description = "Path to nearby lava")
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    /**
     * Never set from the config line, so every lava goal passes 8 and 2 as its search ranges.
     */
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        // PathfinderHolder.getNMSEntity supplies the game-side mob; the constructor then casts it
        // to PathfinderMob.
        return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class StriderGoToLavaGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {

        private final Mob mob;

        public StriderGoToLavaGoal(Mob mob) {
            super((PathfinderMob) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
        }

        /**
         * Returns whatever position the base search last stored, which may be null before any
         * search succeeds.
         */
        public BlockPos getMoveToTarget() {
            return blockPos;
        }

        @Override
        public boolean canUse() {
            // Starting needs the mob out of lava and a valid target found by the block search.
            return !this.mob.bi() && super.canUse();
        }

        @Override
        public boolean a() {
            // The lava check runs first, so the superclass condition is only evaluated out of lava.
            return !this.mob.bi() && super.a();
        }

        public boolean shouldRecalculatePath() {
            // True on every twentieth try tick, e.g. at tryTicks 0, 20 and 40, and false in
            // between.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // Both checks must pass: the block at pos is lava, and the state at pos.c() answers
            // a(level, pos, LAND).
            return level.getBlockState(pos).is(Blocks.LAVA) && level.getBlockState(pos.c()).a(level, pos, PathComputationType.LAND);
        }

    }
}
