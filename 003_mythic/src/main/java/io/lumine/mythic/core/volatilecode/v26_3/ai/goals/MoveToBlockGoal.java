/*
 * Sends a creature to the nearest block of a configured material. The constructor resolves the
 * material name to a Mythic block and then to an NMS BlockState, and reads the speed and search
 * ranges. create() builds GoToBlockGoal, which extends the vanilla MoveToBlockGoal with its own
 * start timing and its own target test.
 */
package io.lumine.mythic.core.volatilecode.v26_3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_3.ai.PathfinderHolder;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.craftbukkit.block.data.CraftBlockData;

@MythicAIGoal(name = "moveToBlock", aliases = "gotoblock", description = "Path to a nearby block type")
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {
	private final AbstractBlock block;
	private final BlockState state;
	private double speed;
	private int searchRange = 8;
	private int verticalSearchRange = 2;

	public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
		super(entity, line, mlc);
		final String materialName = mlc.getString(new String[] {"material", "mat", "m"}, "IRON_ORE");
		block = getPlugin().getBootstrap().getBlock(materialName);
		// Converts the Bukkit block data into the NMS state that isValidTarget compares against.
		// The comparison uses the whole state, so properties such as facing must also match.
		state = ((CraftBlockData) ((BukkitBlock) block).getBlockData()).getState();
		// Defaults to a horizontal radius of 8 and a vertical radius of 2, which are passed to the
		// vanilla nearest-block search.
		searchRange = mlc.getInteger(new String[]{"searchrange", "search", "radius","r"}, 8);
		verticalSearchRange = mlc.getInteger(new String[]{"verticalsearchrange", "vsearch", "radiusy","ry", "yradius", "yr"}, 2);
		speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9);
	}
	
	@Override
	public boolean isValid() {
		return entity.isCreature();
	}
	@Override
	public Goal create() {
		return new GoToBlockGoal(PathfinderHolder.getNMSEntity(entity));
	}
	
	private class GoToBlockGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
		private final Mob searchingMob;

		public GoToBlockGoal(Mob mob) {
			super((PathfinderMob) mob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange, MoveToBlockGoal.this.verticalSearchRange);
			this.searchingMob = mob;
			// Replaces the flags set by the vanilla constructor with JUMP and MOVE.
			this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
		}
		
		public boolean canUse() {
			// nextStartTick drops by one on each call. While it is positive no search runs, which
			// keeps block scans infrequent.
			if (this.nextStartTick > 0) {
				this.nextStartTick--;
				return false;
			}

			if (this.tryFindBlock()) {
				// After a successful find, the next start waits reducedTickDelay(20). After a
				// miss, the vanilla nextStartTick supplies a randomised delay.
				this.nextStartTick = reducedTickDelay(20);
				return true;
			}

			this.nextStartTick = nextStartTick(this.mob);
			return false;
		}

		private boolean tryFindBlock() {
			// Reuses the previous block position while it still passes isValidTarget. Only when it
			// does not is the vanilla nearest-block search run.
			return this.blockPos != null && isValidTarget(this.mob.level(), this.blockPos) ? true : findNearestBlock();
		}
		
		protected boolean isValidTarget(LevelReader iworldreader, BlockPos blockposition) {
			// getChunk with load set to false returns null for chunks not loaded to FULL status.
			// The search therefore never loads chunks and skips blocks inside them.
			ChunkAccess ichunkaccess = iworldreader.getChunk(SectionPos.blockToSectionCoord(blockposition.getX()), SectionPos.blockToSectionCoord(blockposition.getZ()), ChunkStatus.FULL, false);

			// For example, a block at y=64 qualifies only if it equals the configured state and
			// the blocks at y=65 and y=66 are both air.
			return ichunkaccess == null ? false : ichunkaccess.getBlockState(blockposition).equals(MoveToBlockGoal.this.state) && ichunkaccess.getBlockState(blockposition.above()).isAir() && ichunkaccess.getBlockState(blockposition.above(2)).isAir();
		}

	}
}
