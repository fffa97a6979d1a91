/*
 * Offers a moveToLava goal for creature entities through a PathfinderGoalGotoTarget subclass. Its
 * position test accepts a position when the state there matches Blocks.H and the state at pos.c()
 * passes a PathMode.a check. Both starting and continuing also require mob.bn() to be false, and
 * continuing re-tests the stored target e.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathMode;

@MythicAIGoal(
        name = "moveToLava",
        aliases = "gotolava",
        description = "Path to nearby lava"
)


public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    private int searchRange = 8;
    /**
     * Only speed comes from the config; the horizontal range 8 and the vertical range 2 are fixed
     * and passed straight to the superclass constructor.
     */
    private int verticalSearchRange = 2;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class StriderGoToLavaGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient mob;

        public StriderGoToLavaGoal(EntityInsentient mob) {
            // The inner class reads the outer fields speed, searchRange and verticalSearchRange at
            // construction. The cast to EntityCreature throws for a non-creature entity.
            super((EntityCreature) mob, speed, searchRange, verticalSearchRange);
            this.mob = mob;
            a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
        }

        @Override
        public BlockPosition k() {
            return e;
        }

        @Override
        public boolean b() {
            // The same position test is applied to e, so the goal stops once the stored position
            // no longer qualifies or bn() becomes true.
            return !this.mob.bn() && a(this.mob.dM(), e);
        }

        @Override
        public boolean a() {
            return !this.mob.bn() && super.a();
        }

        @Override
        public boolean l() {
            // True whenever d is a multiple of 20, for example 0, 20 or 40, and false for 1
            // through 19.
            return d % 20 == 0;
        }

        @Override
        protected boolean a(IWorldReader world, BlockPosition pos) {
            return world.a_(pos).a(Blocks.H) && world.a_(pos.c()).a(world, pos, PathMode.a);
        }
    }
}
