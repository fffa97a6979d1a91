/*
 * Registers a goal that moves a creature toward positions whose block matches Blocks.J and whose
 * block at blockposition.d() satisfies a(PathMode.a). Only speed is configurable (default 0.9).
 * The ranges 8 and 2 come from the field initializers and go to PathfinderGoalGotoTarget when
 * create() builds TurtleGoToWaterGoal. Both b() and c() are gated on the mob's bm() being false,
 * and c() re-checks the stored position on each call.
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
	    name = "moveToWater",
	    aliases = "gotowater",
	    description = "Path to nearby water"
	)
	public class MoveToWaterGoal extends WrappedPathfindingGoal implements PathfinderHolder {

	    private double speed;
	    private int searchRange = 8;
	    private int verticalSearchRange = 2;

	    public MoveToWaterGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
	        super(entity, line, mlc);
	        speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9);
	    }

	    @Override
	    public boolean isValid() {
	        // Only creatures qualify because TurtleGoToWaterGoal's constructor casts the mob to
	        // EntityCreature.
	        return entity.isCreature();
	    }

	    @Override
	    public PathfinderGoal create() {
	        EntityInsentient mob = PathfinderHolder.getNMSEntity(entity);
	        return new MoveToWaterGoal.TurtleGoToWaterGoal(mob);
	    }

	    private class TurtleGoToWaterGoal extends PathfinderGoalGotoTarget {
	        private final EntityInsentient mob;

	        public TurtleGoToWaterGoal(EntityInsentient mob) {
	            super((EntityCreature)mob, MoveToWaterGoal.this.speed, MoveToWaterGoal.this.searchRange, MoveToWaterGoal.this.verticalSearchRange);
	            this.mob = mob;
	            this.a(EnumSet.of(PathfinderGoal.Type.c, Type.a));
	        }

	        /**
	         * Returns the inherited position e exactly as the superclass last stored it.
	         */
	        public BlockPosition k() {
	            return e;
	        }

	        /**
	         * Continues only while bm() is false and the stored position e still passes the a()
	         * check below.
	         */
	        public boolean c() {
	            return !this.mob.bm() && this.a(this.mob.ai(), e);
	        }

	        public boolean b() {
	            // The bm() test comes first, so super.b() is skipped entirely when bm() is true.
	            return !this.mob.bm() && super.b();
	        }

	        public boolean l() {
	            // True when d is a multiple of 20: 0, 20 and 40 give true, while 19 gives false.
	            return d % 20 == 0;
	        }

	        protected boolean a(IWorldReader iworldreader, BlockPosition blockposition) {
	            return iworldreader.a_(blockposition).a(Blocks.J) && iworldreader.a_(blockposition.d()).a(PathMode.a);
	        }
	    }
	}
