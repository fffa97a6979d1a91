/*
 * Makes a mob walk to a nearby block of one configured material. The constructor turns the
 * material name into a fixed block state. create() wraps the mob in a vanilla move-to-block goal.
 * Its search scans only loaded chunks and takes a position only when the block matches that state
 * and the two blocks above it are air.
 */
package io.lumine.mythic.core.volatilecode.v26_1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v26_1.ai.PathfinderHolder;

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

@MythicAIGoal(
        name = "moveToBlock",
        aliases = "gotoblock",
        description = "Path to a nearby block type"
)
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private final AbstractBlock block;
    /**
     * Compared with equals, so the whole block state must match, including property values, not
     * just the block type.
     */
    private final BlockState state;
    private double speed;
    /**
     * These defaults are replaced in the constructor by the configured values, which are then
     * passed to the vanilla goal's search.
     */
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        final String materialName = mlc.getString(new String[]{"material", "mat", "m"}, "IRON_ORE");
        // If the bootstrap returns anything other than a BukkitBlock, this cast throws and the
        // goal is never built.
        this.block = (BukkitBlock) this.getPlugin().getBootstrap().getBlock(materialName);
        this.state = ((CraftBlockData) ((BukkitBlock) this.block).getBlockData()).getState();

        this.searchRange = mlc.getInteger(new String[]{"searchrange", "search", "radius", "r"}, 8);
        this.verticalSearchRange = mlc.getInteger(new String[]{"verticalsearchrange", "vsearch", "radiusy", "ry", "yradius", "yr"}, 2);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        return new MoveToBlockGoal.GoToBlockGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    /**
     * The searchingMob field duplicates the mob passed to the parent constructor; the overridden
     * methods below read the parent's mob field instead.
     */
    private class GoToBlockGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
        private final Mob searchingMob;

        public GoToBlockGoal(Mob mob) {
            super((PathfinderMob) mob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange, MoveToBlockGoal.this.verticalSearchRange);
            this.searchingMob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
        }

        public boolean canUse() {
            // Counts down once per call, so a goal that just ran or just failed waits several
            // calls before searching again.
            if (this.nextStartTick > 0) {
                --this.nextStartTick;
                return false;
            } else if (this.tryFindBlock()) {
                // After a successful search the next check is throttled by a short fixed delay. A
                // failed search falls back to the parent's delay, which is computed from the mob.
                this.nextStartTick = reducedTickDelay(20);
                return true;
            } else {
                this.nextStartTick = nextStartTick(this.mob);
                return false;
            }
        }

        private boolean tryFindBlock() {
            // Reuses the previously found position while it still matches, so the full scan runs
            // only when there is no valid target.
            return this.blockPos != null && this.isValidTarget(this.mob.level(), this.blockPos) ? true : this.findNearestBlock();
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // The coordinates are converted to chunk coordinates (x = 37 gives 37 >> 4 = 2). With
            // the false argument the chunk is not loaded or generated, and a missing chunk yields
            // null.
            ChunkAccess chunkAccess = level.getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()), ChunkStatus.FULL, false);
            // Checks the block, then pos+1 and pos+2 for air, all read from the same chunk.
            return chunkAccess == null ? false : chunkAccess.getBlockState(pos).equals(MoveToBlockGoal.this.state) && chunkAccess.getBlockState(pos.above()).isAir() && chunkAccess.getBlockState(pos.above(2)).isAir();
        }
    }
}
