/*
 * Wraps a PathfinderGoalGotoTarget as a configurable mob AI goal. The constructor reads the speed
 * from the goal's config line, isValid limits the goal to creatures, and create builds the inner
 * goal from the entity's server-side handle. The inner class is not static, so its constructor
 * reads the outer speed, searchRange and verticalSearchRange and hands them to the superclass.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathMode;

@MythicAIGoal(name="moveToWater", aliases = {"gotowater"}, description="Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    // The horizontal and vertical search ranges are fixed at 8 and 2 and are not read from the
    // config line.
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Reads the speed under the key "speed" or its alias "s", and falls back to 0.9 when
        // neither is given.
        this.speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new TurtleGoToWaterGoal(PathfinderHolder.getNMSEntity(entity));
    }

    private class TurtleGoToWaterGoal extends PathfinderGoalGotoTarget {

        private final EntityInsentient mob;

        /**
         * The cast to EntityCreature throws for a living entity that is not a creature; isValid
         * checks that the entity is a creature.
         */
        public TurtleGoToWaterGoal(EntityInsentient mob) {
            super((EntityCreature) mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
            this.mob = mob;
            this.a(EnumSet.of(Type.c, Type.a));
        }

        public BlockPosition k() {
            return this.e;
        }

        @Override
        public boolean b() {
            // b holds only while mob.aV() is false and the overridden a(IWorldReader,
            // BlockPosition) still accepts position e in the world from mob.dI().
            return !this.mob.aV() && this.a(this.mob.dI(), this.e);
        }

        @Override
        public boolean a() {
            // The mob.aV() check comes first and short-circuits, so super.a() is not called when
            // aV() is true.
            return !this.mob.aV() && super.a();
        }

        public boolean l() {
            // True on every twentieth value of d: d = 40 gives true, and d = 41 gives false.
            return this.d % 20 == 0;
        }

        @Override
        protected boolean a(IWorldReader world, BlockPosition pos) {
            // A position passes only when its own block state matches Blocks.G and the block state
            // at pos.c() returns true from a(world, pos, PathMode.a); both tests must hold.
            return world
                    .a_(pos).a(Blocks.G)
                    && world.a_(pos.c()).a(world, pos, PathMode.a);
        }


    }
}
