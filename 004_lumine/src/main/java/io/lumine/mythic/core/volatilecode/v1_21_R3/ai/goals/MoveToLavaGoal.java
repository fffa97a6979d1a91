/*
 * Lets a creature path toward a nearby block that passes the test in a(). The outer class holds
 * the speed and search ranges. create() builds an inner PathfinderGoalGotoTarget subclass that
 * reads those values from the enclosing instance, so they must be set first.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathMode;

@MythicAIGoal(name = "moveToLava", aliases = {"gotolava"}, description = "Path to nearby lava")
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private int searchRange;
    private int verticalSearchRange;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The search ranges are fixed at 8 horizontally and 2 vertically. Only the speed comes
        // from the config line, under the key speed or s, and it defaults to 0.9.
        this.searchRange = 8;
        this.verticalSearchRange = 2;
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    @Override
    public boolean isValid() {
        // Only creatures pass, and this matters because the inner constructor casts the handle to
        // EntityCreature.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class StriderGoToLavaGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient mob;

        public StriderGoToLavaGoal(EntityInsentient mob) {
            // Speed and ranges are passed by value here, so changing the outer fields later does
            // not alter a goal that is already built.
            super((EntityCreature) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
            this.mob = mob;
            this.a(EnumSet.of(Type.c, Type.a));
        }

        public BlockPosition k() {
            return this.e;
        }

        public boolean c() {
            // The goal can start only when mob.bx() is false and the stored position e passes a()
            // in the mob's world.
            return !this.mob.bx() && this.a(this.mob.dV(), this.e);
        }

        @Override
        public boolean b() {
            return !this.mob.bx() && super.b();
        }

        public boolean l() {
            // This is true once in every 20 values of the counter d: for example, d = 40 gives
            // true and d = 41 gives false.
            return this.d % 20 == 0;
        }

        // Target block must be lava with a pathable block above it
        protected boolean a(IWorldReader world, BlockPosition pos) {
            return world.a_(pos).a(Blocks.K) && world.a_(pos.d()).a(PathMode.a);
        }
    }
}
