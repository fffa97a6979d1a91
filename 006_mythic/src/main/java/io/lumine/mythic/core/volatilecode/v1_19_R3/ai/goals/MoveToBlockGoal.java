/*
 * Makes a creature mob walk to the nearest block that matches a configured material. The
 * constructor turns the material name into a block and its block state, then reads the search
 * ranges and speed. create wraps these in a vanilla move-to-block subclass. That subclass spaces
 * out its searches with a tick countdown and keeps its current target while it still passes. It
 * accepts a position only when a chunk is returned, the block there has the configured state, and
 * two further checks on other positions pass.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_19_R3.ai.PathfinderHolder;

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

import org.bukkit.craftbukkit.v1_19_R3.block.data.CraftBlockData;

@MythicAIGoal(
        name = "moveToBlock",
        aliases = {"gotoblock"},
        description = "Path to a nearby block type"
)
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private final AbstractBlock block;
    private final BlockState state;
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // Defaults to IRON_ORE. The result of getBlock is cast to BukkitBlock, so the lookup has
        // to yield one for the cast to succeed.
        final String materialName = mlc.getString(new String[] {"material", "mat", "m"}, "IRON_ORE");
        this.block = (BukkitBlock) getPlugin().getBootstrap().getBlock(materialName);
        // Computed once. isValidTarget compares whole block states, so only this exact state
        // matches, not just the same block type.
        this.state = ((CraftBlockData) ((BukkitBlock) this.block).getBlockData()).getState();
        this.searchRange = mlc.getInteger(new String[] {"searchrange", "search", "radius", "r"}, 8);
        this.verticalSearchRange = mlc.getInteger(new String[] {"verticalsearchrange", "vsearch", "radiusy", "ry", "yradius", "yr"}, 2);
        this.speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9D);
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

        public GoToBlockGoal(Mob searchingMob) {
            super((PathfinderMob) searchingMob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange, MoveToBlockGoal.this.verticalSearchRange);
            this.searchingMob = searchingMob;
            // Claims movement and jump control, so goals with those flags don't run alongside it.
            this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
        }

        @Override
        public boolean a() {
            // Example: with nextStartTick at 3, three calls return false and count it down before
            // any search. A successful search resets the countdown to reducedTickDelay(20), and a
            // failed one to nextStartTick(mob).
            if (this.nextStartTick > 0) {
                --this.nextStartTick;
                return false;
            } else if (this.tryFindBlock()) {
                this.nextStartTick = reducedTickDelay(20);
                return true;
            } else {
                this.nextStartTick = this.nextStartTick(mob);
                return false;
            }
        }

        private boolean tryFindBlock() {
            // Reuses the current target while it still passes isValidTarget, so the full area
            // search runs only when there is no target or it stopped matching.
            return this.blockPos != null && this.isValidTarget(this.mob.H, this.blockPos) ? true : this.findNearestBlock();
        }

        protected boolean isValidTarget(LevelReader worldIn, BlockPos pos) {
            // Block x and z become chunk coordinates; for example, x 37 gives 2 and x -1 gives -1.
            ChunkAccess IChunk = worldIn.a(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()), ChunkStatus.o, false);

            if (IChunk == null) {
                // When no chunk is returned, the position is rejected rather than inspected.
                return false;
            }

            return IChunk.getBlockState(pos).equals(MoveToBlockGoal.this.state) && IChunk.getBlockState(pos.c()).h() && IChunk.getBlockState(pos.above(2)).h();
        }
    }
}
