/*
 * Defines a configurable AI goal that builds a PathfinderGoalGotoTarget subclass for creature
 * mobs. The speed comes from the config line (default 0.9), while the horizontal and vertical
 * search ranges are fixed at 8 and 2. The inner goal reads these outer fields once, in its
 * constructor, so values changed afterwards do not reach an already created goal. Both of the
 * inner goal's boolean checks return false whenever the mob's bv() returns true.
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

@MythicAIGoal(name = "moveToLava", aliases = { "gotolava" }, description = "Path to nearby lava")
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
    }

    @Override
    public boolean isValid() {
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class StriderGoToLavaGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient mob;

        public StriderGoToLavaGoal(EntityInsentient mob) {
            // The outer constructor has already set speed by the time create() runs, so the
            // configured value reaches the superclass here.
            super((EntityCreature) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange,
                    MoveToLavaGoal.this.verticalSearchRange);
            this.mob = mob;
            a(EnumSet.of(Type.c, Type.a));
        }

        // Current target block position
        public BlockPosition k() {
            return this.e;
        }

        public boolean c() {
            // Re-runs the block test on the stored position e each time it is called, so a
            // position that stops passing the test makes this false.
            return !this.mob.bv() && this.a(this.mob.dV(), this.e);
        }

        @Override
        public boolean b() {
            return !this.mob.bv() && super.b();
        }

        public boolean l() {
            // True when the counter d is a multiple of 20, for example 0, 20 or 40, and false for
            // 19 or 21.
            return this.d % 20 == 0;
        }

        // A lava block with a pathable block beneath it
        protected boolean a(IWorldReader world, BlockPosition pos) {
            // The && short-circuits, so the block at pos.d() is only read when the block at pos
            // matches.
            return world.a_(pos).a(Blocks.K)
                    && world.a_(pos.d()).a(PathMode.a);
        }
    }
}
