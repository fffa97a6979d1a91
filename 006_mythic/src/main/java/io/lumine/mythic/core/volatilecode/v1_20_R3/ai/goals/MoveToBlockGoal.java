/*
 * Builds a pathfinding goal that sends a creature to the nearest block whose state equals one
 * configured material. The constructor resolves the material to a server block state and reads the
 * search ranges and speed. create() then wraps these in an inner subclass of the server's
 * MoveToBlockGoal, whose constructor reads those outer fields, so they must be set before create()
 * is called. The inner goal throttles its start check with a tick countdown, keeps a found target
 * while it stays valid, and tests candidates against the chunk's stored block states.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R3.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.bukkit.craftbukkit.v1_20_R3.block.data.CraftBlockData;

@MythicAIGoal(
	name="moveToBlock",
	aliases= {"gotoblock"},
	description="Path to a nearby block type"
)
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private final AbstractBlock block;
	private final BlockState state;
	private double speed;
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);

		final String materialName = mlc.getString(new String[] { "material", "mat", "m" }, "IRON_ORE");

		//NOTE: material must be a block type
		this.block = getPlugin().getBootstrap().getBlock(materialName);
		// Both casts throw ClassCastException if the resolved block or its block data is not the
		// Bukkit-backed type.
		final BukkitBlock bukkitBlock = (BukkitBlock) block;
		this.state = ((CraftBlockData) bukkitBlock.getBlockData()).getState();

		// The horizontal range defaults to 8 and the vertical range to 2, and both go to the base
		// goal's constructor unchanged.
		this.searchRange = mlc.getInteger(new String[] { "searchrange", "search", "radius", "r" }, 8);
		this.verticalSearchRange = mlc.getInteger(new String[] { "verticalsearchrange", "vsearch", "radiusy", "ry", "yradius", "yr"}, 2);

		this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9D);
	}

	@Override
	public boolean isValid() {
		return this.entity.isCreature();
	}

	@Override
	public Goal create() {
		return new GoToBlockGoal(PathfinderHolder.getNMSEntity(entity));
	}

	private class GoToBlockGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
		private final Mob searchingMob;

		public GoToBlockGoal(final Mob mob) {
			super((PathfinderMob) mob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange,
					MoveToBlockGoal.this.verticalSearchRange);
			this.searchingMob = mob;
			this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
		}

		@Override
		public boolean a() {
			// This is a countdown gate: while nextStartTick is positive, each call only decrements
			// it, so a value of 3 makes the next three calls return false before any search is
			// tried.
			if (this.nextStartTick > 0) {
				--this.nextStartTick;
				return false;
			}
			// After a hit, the next check waits reducedTickDelay(20); after a miss, the delay
			// comes from nextStartTick(mob).
			if (this.tryFindBlock()) {
				this.nextStartTick = reducedTickDelay(20);
				return true;
			} else {
				this.nextStartTick = nextStartTick(this.mob);
				return false;
			}
		}

		private boolean tryFindBlock() {
			// An existing target is kept as long as it still passes isValidTarget, so the
			// nearest-block search runs only when there is no target or the current one has become
			// invalid.
			return (this.blockPos == null || !this.isValidTarget(this.mob.dM(), this.blockPos))
					? this.findNearestBlock() : true;
		}

		protected boolean isValidTarget(final LevelReader levelReader, final BlockPos blockPos) {
			// blockToSectionCoord turns a block coordinate into a chunk coordinate, so x = 37
			// gives 2 and x = -1 gives -1.
			final ChunkAccess iblockaccess = levelReader.a(SectionPos.blockToSectionCoord(blockPos.getX()),
					SectionPos.blockToSectionCoord(blockPos.getZ()), ChunkStatus.n, false);
			// A null chunk counts as no target. Otherwise the state must match, and the blocks at
			// blockPos.c() and two above must both be air.
			return iblockaccess == null ? false
					: iblockaccess.getBlockState(blockPos).equals(MoveToBlockGoal.this.state)
							&& iblockaccess.getBlockState(blockPos.c()).isAir()
							&& iblockaccess.getBlockState(blockPos.above(2)).isAir();
		}
	}
}
