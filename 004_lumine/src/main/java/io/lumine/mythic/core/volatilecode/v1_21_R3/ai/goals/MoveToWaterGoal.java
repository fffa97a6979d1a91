/*
 * Lets a creature path toward a nearby block that passes the test in a(). The outer class stores a
 * configurable speed and fixed search ranges. create() wraps them in an inner
 * PathfinderGoalGotoTarget subclass that reads them from the enclosing instance, so they must be
 * assigned before create() runs.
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

@MythicAIGoal(name = "moveToWater", aliases = {"gotowater"}, description = "Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private int searchRange;
    private int verticalSearchRange;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // The ranges are fixed at 8 horizontally and 2 vertically. Only the speed is read from the
        // config line, under the key speed or s, with 0.9 as the default.
        this.searchRange = 8;
        this.verticalSearchRange = 2;
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    @Override
    public boolean isValid() {
        // Restricting this to creatures protects the EntityCreature cast in the inner constructor.
        return this.entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class TurtleGoToWaterGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient mob;

        public TurtleGoToWaterGoal(EntityInsentient mob) {
            // The superclass receives copies of the outer speed and range values taken at
            // construction time, so later changes to the outer fields are not seen.
            super((EntityCreature) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
            this.mob = mob;
            this.a(EnumSet.of(Type.c, Type.a));
        }

        public BlockPosition k() {
            return this.e;
        }

        public boolean c() {
            // The goal starts only if mob.bj() is false and the current position e satisfies a().
            return !this.mob.bj() && this.a(this.mob.dV(), this.e);
        }

        @Override
        public boolean b() {
            // Continuing requires the same bj() check to stay false in addition to whatever
            // super.b() demands.
            return !this.mob.bj() && super.b();
        }

        public boolean l() {
            // This returns true on every twentieth counter value: d = 60 gives true and d = 61
            // gives false.
            return this.d % 20 == 0;
        }

        // Target block must be water with a pathable block above it
        protected boolean a(IWorldReader blockreader, BlockPosition blockposition) {
            return blockreader.a_(blockposition).a(Blocks.J) && blockreader.a_(blockposition.d()).a(PathMode.a);
        }
    }
}
