/*
 * Sends a creature toward nearby lava using the native PathfinderGoalGotoTarget. The speed comes
 * from config, and the search ranges are fixed at 8 and 2. StriderGoToLavaGoal counts a position
 * as a target when its block is Blocks.H and the block state at pos.c() passes the PathMode.a
 * check. Both a and b also require mob.bi() to be false, and b re-tests the current target e each
 * time it is called.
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

@MythicAIGoal(
        name = "moveToLava",
        aliases = "gotolava",
        description = "Path to nearby lava"
)
public class MoveToLavaGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private double speed;
    /**
     * These ranges have no config keys, so every instance searches with 8 and 2.
     */
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(entity));
    }

    private class StriderGoToLavaGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient mob;

        public StriderGoToLavaGoal(EntityInsentient mob) {
            // The inner goal is only built in create, after the outer constructor has set speed,
            // so the configured value (default 0.9) reaches the parent.
            super((EntityCreature) mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
            this.mob = mob;
            // The flag set is replaced with Type.c and Type.a.
            this.a(EnumSet.of(Type.c, Type.a));
        }

        @Override
        public BlockPosition k() {
            // Returns the parent's current target position e unchanged.
            return e;
        }

        @Override
        public boolean b() {
            // While bi() is false, the goal continues only as long as the stored target still
            // passes the lava test; it stops once the block there changes.
            return !this.mob.bi() && this.a(this.mob.dI(), this.e);
        }

        @Override
        public boolean a() {
            return !this.mob.bi() && super.a();
        }

        @Override
        public boolean l() {
            // Returns true only when d is a multiple of 20: 40 gives true, 41 gives false.
            return this.d % 20 == 0;
        }

        @Override
        protected boolean a(IWorldReader world, BlockPosition pos) {
            // Both checks must pass: the block at pos must be Blocks.H, and the block state at
            // pos.c() must pass a with PathMode.a.
            return world.a_(pos).a(Blocks.H) && world.a_(pos.c()).a(world, pos, PathMode.a);
        }
    }

}
