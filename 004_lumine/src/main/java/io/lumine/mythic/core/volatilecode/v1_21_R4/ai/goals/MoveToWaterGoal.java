/*
 * Defines a configurable AI goal that builds a PathfinderGoalGotoTarget subclass for creature
 * mobs. It reads a speed from the config line (default 0.9) and passes fixed search ranges of 8
 * horizontally and 2 vertically to the superclass. It mirrors the lava goal in structure, but its
 * gating call is bi() and its block test uses Blocks.J. The inner goal copies the outer fields
 * only at construction.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathMode;

@MythicAIGoal(name = "moveToWater", aliases = { "gotowater" }, description = "Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class TurtleGoToWaterGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient mob;

        public TurtleGoToWaterGoal(EntityInsentient mob) {
            super((EntityCreature) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange,
                    MoveToWaterGoal.this.verticalSearchRange);
            this.mob = mob;
            a(EnumSet.of(Type.c, Type.a));
        }

        // Current target block position
        public BlockPosition k() {
            return this.e;
        }

        public boolean c() {
            // Becomes false once mob.bi() returns true, or once the block at the stored position e
            // no longer passes the test in a.
            return !this.mob.bi() && this.a(this.mob.dV(), this.e);
        }

        @Override
        public boolean b() {
            // Adds the same bi() gate in front of the superclass result, so a true bi() blocks the
            // goal whatever the superclass decides.
            return !this.mob.bi() && super.b();
        }

        public boolean l() {
            // Fires on every twentieth counter value, so 40 gives true and 41 gives false.
            return this.d % 20 == 0;
        }

        // A water block with a pathable block beneath it
        protected boolean a(IWorldReader world, BlockPosition pos) {
            // Short-circuit evaluation means the block at pos.d() is read only when the first test
            // passes.
            return world.a_(pos).a(Blocks.J)
                    && world.a_(pos.d()).a(PathMode.a);
        }
    }
}
