/*
 * Makes a creature mob walk to nearby water through a vanilla move-to-block subclass. Only speed
 * is read from the config line, so the search covers 8 blocks horizontally and 2 vertically. The
 * subclass recomputes its path every 20 tries. It accepts a water block only if the state at a
 * second position passes a land path test.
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
    name = "moveToWater",
    aliases = {"gotowater"},
    description = "Path to nearby water"
)
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // Defaults to 0.9 when neither speed nor s is set. The search ranges keep their initial
        // values.
        this.speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9D);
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
            super((PathfinderMob) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
            this.mob = mob;
            // Claims movement and jump control, so goals sharing those flags can't run at the same
            // time.
            this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
        }

        public BlockPos getMoveToTarget() {
            // Returns whichever position the base class last stored as the target.
            return this.blockPos;
        }

        @Override
        public boolean canUse() {
            // canUse and a() both return false whenever aT() is true; otherwise the base search
            // looks for a target.
            return !this.mob.aT() && super.canUse();
        }

        @Override
        public boolean a() {
            return !this.mob.aT() && super.a();
        }

        public boolean shouldRecalculatePath() {
            // True when tryTicks is 0, 20, 40 and so on, so the path is recomputed once every 20
            // counts.
            return this.tryTicks % 20 == 0;
        }

        protected boolean isValidTarget(LevelReader reader, BlockPos pos) {
            // Both checks must pass: the block at pos must be water, and the state at pos.c() is
            // tested with LAND path computation at pos.
            return reader.getBlockState(pos).is(Blocks.WATER) && reader.getBlockState(pos.c()).a(reader, pos, PathComputationType.LAND);
        }
    }
}
