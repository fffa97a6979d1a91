/*
 * Builds a pathfinding goal for creature mobs that walks toward nearby blocks passing the a()
 * check in the inner class, with speed from the config line and fixed search ranges. create()
 * wraps the NMS entity in an inner goal that reads the outer speed and ranges once, when it is
 * constructed.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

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
	// Fixed here and never read from config; passed to the superclass constructor together with
	// verticalSearchRange (2).
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToLavaGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// Falls back to 0.9 when neither "speed" nor "s" is present.
		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}
	
	public PathfinderGoal create() {
		return new StriderGoToLavaGoal(PathfinderHolder.getNMSEntity(this.entity));
	}
	private class StriderGoToLavaGoal extends PathfinderGoalGotoTarget {
		private final EntityInsentient mob;

		public StriderGoToLavaGoal(EntityInsentient mob) {
			// The cast throws ClassCastException if the NMS entity is not an EntityCreature.
			super((EntityCreature)mob, MoveToLavaGoal.this.speed, MoveToLavaGoal.this.searchRange, MoveToLavaGoal.this.verticalSearchRange);
			this.mob = mob;
			this.a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
		}

		public BlockPosition k() {
			return this.e;
		}

		public boolean c() {
			// Returns false whenever mob.bt() is true; otherwise re-runs the a() test below on the
			// stored position e in the mob's dO() world.
			return !this.mob.bt() && this.a(this.mob.dO(), this.e);
		}

		public boolean b() {
			// Shares the mob.bt() gate with c() but defers the rest to the superclass.
			return !this.mob.bt() && super.b();
		}

		public boolean l() {
			// True once every 20 values of d: at 40 or 60 it returns true, at 41 false.
			return this.d % 20 == 0;
		}

		protected boolean a(IWorldReader world, BlockPosition pos) {
			// A position qualifies only when its own block state matches Blocks.H and the state at
			// pos.d() matches PathMode.a; both must hold.
			return world.a_(pos).a(Blocks.H) && world.a_(pos.d()).a(PathMode.a);
		}
	}

}
