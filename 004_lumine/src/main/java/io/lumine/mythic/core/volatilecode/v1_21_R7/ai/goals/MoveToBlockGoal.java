/*
 * Defines the moveToBlock AI goal (alias gotoblock), which makes a creature path to blocks whose
 * state equals the state of one configured material. The outer class reads the material, the two
 * search ranges and the speed from the config line once. create() builds a fresh GoToBlockGoal for
 * the mob's net.minecraft entity and passes those values to the inherited goto-target constructor.
 * In the inner goal, b() throttles searching with the inherited counter c, and a(IWorldReader,
 * BlockPosition) decides whether a position counts as a target.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R7.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.SectionPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.chunk.IChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.craftbukkit.v1_21_R7.block.data.CraftBlockData;

@MythicAIGoal(name = "moveToBlock", aliases = { "gotoblock" }, description = "Path to a nearby block type")
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private final AbstractBlock block;
	private final IBlockData state;

	private double speed;
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		// The material is read from the keys material, mat or m, and falls back to IRON_ORE when
		// none is given.
		String materialName = mlc.getString(new String[] { "material", "mat", "m" }, "IRON_ORE");

		// block must be resolved before state, because state is derived from it. Both casts assume
		// the bootstrap returns a BukkitBlock whose block data is a CraftBlockData; any other type
		// throws ClassCastException here.
		this.block = ((BukkitBlock) getPlugin().getBootstrap().getBlock(materialName));
		this.state = ((CraftBlockData)((BukkitBlock) this.block).getBlockData()).getState();

		// These values are only stored at this point. They reach the pathfinder when create()
		// builds a goal, so every created goal uses the values read here (defaults 8, 2 and 0.9).
		this.searchRange = mlc.getInteger(new String[] { "searchrange", "search", "radius", "r" }, 8);
		this.verticalSearchRange = mlc.getInteger(new String[] { "verticalsearchrange", "vsearch", "radiusy", "ry", "yradius", "yr" }, 2);
		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public PathfinderGoal create() {
		return new GoToBlockGoal(PathfinderHolder.getNMSEntity(entity));
	}

    private class GoToBlockGoal extends PathfinderGoalGotoTarget {
    	private final EntityInsentient searchingMob;

		public GoToBlockGoal(EntityInsentient mob) {
			// The cast throws ClassCastException for any mob that is not an EntityCreature;
			// isValid() admits only entities whose isCreature() is true.
			super((EntityCreature) mob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange, MoveToBlockGoal.this.verticalSearchRange);
			this.searchingMob = mob;
			a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
		}

		@Override
		public boolean b() {
			// If c is 3, the next three calls count it down to 0 and return false, and the fourth
			// call searches. A hit resets c from b(20) and returns true. A miss resets c from
			// a(this.a), so the following search again waits for the counter to run down.
			if (this.c > 0) {
				this.c -= 1;

				return false;
			}
			if (tryFindBlock()) {
				this.c = b(20);

				return true;
			}
				this.c = a(this.a);

				return false;
		}

		private boolean tryFindBlock() {
			// The stored position e is reused when it still passes the position test, so n() runs
			// only when e is null or no longer matches.
			return (e != null && a(a.ao(), e)) ? true : n();
		}

		@Override
		protected boolean a(IWorldReader world, BlockPosition pos) {
			// A null chunk makes the position fail instead of throwing further down.
			IChunkAccess chunk = world.a(SectionPosition.a(pos.u()), SectionPosition.a(pos.w()), ChunkStatus.n, false);

			// Matching uses equality with the single state taken from the configured material, so
			// the same block in another state does not count. The states at pos.d() and pos.b(2)
			// must also both pass l().
			return chunk == null ? false : chunk.a_(pos).equals(MoveToBlockGoal.this.state) && chunk.a_(pos.d()).l() && chunk.a_(pos.b(2)).l();
		}
	}
}
