/*
 * Wraps a go-to-target pathfinding goal that sends a creature toward a position whose block
 * matches Blocks.J and whose block at pos.d() satisfies PathMode.a. Only the speed comes from the
 * config line. The ranges passed to the inner constructor are the outer fields' initial values of
 * 8 and 2. Both the start check b() and the continue check c() refuse while mob.bu() is true.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathMode;

@MythicAIGoal(name = "moveToWater", aliases = "gotowater", description = "Path to nearby water")
public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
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

        public TurtleGoToWaterGoal(EntityInsentient mob) {
            super((EntityCreature) mob, speed, searchRange, verticalSearchRange);
            this.mob = mob;
            a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
        }

        public BlockPosition k() {
            return e;
        }

        public boolean c() {
            // The goal keeps running only while mob.bu() is false and the remembered position e
            // still passes a(). It therefore ends if the block at that position stops matching.
            return !mob.bu() && a(mob.an(), e);
        }

        @Override
        public boolean b() {
            return !mob.bu() && super.b();
        }

        public boolean l() {
            // Returns true on every twentieth value of d. For example, d=60 gives true and d=61
            // gives false.
            return d % 20 == 0;
        }

        protected boolean a(IWorldReader world, BlockPosition pos) {
            // Both tests must hold: the block at pos itself matches Blocks.J, and the block at
            // pos.d() satisfies PathMode.a.
            return world.a_(pos).a(Blocks.J) && world.a_(pos.d()).a(PathMode.a);
        }
    }

}
