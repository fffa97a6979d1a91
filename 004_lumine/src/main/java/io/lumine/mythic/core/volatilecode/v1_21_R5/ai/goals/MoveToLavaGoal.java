/*
 * Registers a goal that moves a creature toward positions accepted by the inner a() check: the
 * block there must match Blocks.K, and the block at blockposition.d() must satisfy a(PathMode.a).
 * Only speed is configurable (default 0.9). The search ranges keep their field values of 8 and 2
 * and are handed to PathfinderGoalGotoTarget when create() builds StriderGoToLavaGoal. Both b()
 * and c() refuse as soon as the mob's bA() is true.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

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
    private int verticalSearchRange = 2;

    public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    @Override
    public boolean isValid() {
        // Only creatures qualify because the inner goal's constructor casts the mob to
        // EntityCreature.
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        EntityInsentient mob = PathfinderHolder.getNMSEntity(entity);
        return new MoveToLavaGoal.StriderGoToLavaGoal(mob);

    }

    private class StriderGoToLavaGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient mob;

        public StriderGoToLavaGoal(EntityInsentient mob) {
            super((EntityCreature)mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
            this.mob = mob;
            this.a(EnumSet.of(PathfinderGoal.Type.c, Type.a));
        }

        /**
         * Exposes the inherited position e directly, so callers get whatever the superclass last
         * stored there.
         */
        public BlockPosition k() {
            return e;
        }

        /**
         * Holds only while bA() is false and the stored position e still passes this class's a()
         * check in the mob's world.
         */
        public boolean c() {
            return !this.mob.bA() && this.a(this.mob.ai(), this.e);
        }

        /**
         * Puts the bA() test ahead of the superclass check, so the superclass logic is never
         * consulted while bA() is true.
         */
        public boolean b() {
            return !this.mob.bA() && super.b();
        }

        /**
         * True on every twentieth value of the inherited d. For example, d of 0, 20 or 40 gives
         * true and 21 gives false.
         */
        public boolean l() {
            return this.d % 20 == 0;
        }

        protected boolean a(IWorldReader iworldreader, BlockPosition blockposition) {
            return iworldreader.a_(blockposition).a(Blocks.K) && iworldreader.a_(blockposition.d()).a(PathMode.a);
        }
    }
}
