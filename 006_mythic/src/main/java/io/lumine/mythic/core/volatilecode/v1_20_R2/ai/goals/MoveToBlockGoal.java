/*
 * Lets a creature path to a nearby block whose state matches a configured material. The
 * constructor reads the material, the horizontal and vertical search ranges and the speed from the
 * line config, and it resolves the target block state once. create() wraps the entity's NMS mob in
 * the inner goal, which passes those values to the base block-search goal. The inner a() counts
 * down a cooldown before any search. It then keeps a remembered position if that position still
 * matches, or else starts a fresh scan. isValidTarget decides what counts as a match.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R2.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R2.ai.PathfinderHolder;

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

import org.bukkit.craftbukkit.v1_20_R2.block.data.CraftBlockData;

@MythicAIGoal(
        name = "moveToBlock",
        aliases = {"gotoblock"},
        description = "Path to a nearby block type"
)
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private final AbstractBlock block;
    // Compared with equals in isValidTarget, so a block matches only in this exact state, with
    // every property equal, not merely as the same block type.
    private final BlockState state;
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        String materialName = mlc.getString(new String[]{"material", "mat", "m"}, "IRON_ORE");
        // The cast assumes the bootstrap returns a BukkitBlock for the name; any other
        // AbstractBlock type would throw ClassCastException here.
        this.block = (BukkitBlock) getPlugin().getBootstrap().getBlock(materialName);
        // The state is resolved once, at construction, so every goal created later compares
        // against this same value.
        this.state = ((CraftBlockData) ((BukkitBlock) this.block).getBlockData()).getState();
        this.searchRange = mlc.getInteger(new String[]{"searchrange", "search", "radius", "r"}, 8);
        this.verticalSearchRange = mlc.getInteger(new String[]{"verticalsearchrange", "vsearch", "radiusy", "ry", "yradius", "yr"}, 2);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    public boolean isValid() {
        return this.entity.isCreature();
    }

    public Goal create() {
        return new GoToBlockGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class GoToBlockGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {
        private final Mob searchingMob;

        public GoToBlockGoal(Mob mob) {
            // Speed and both ranges are read from the outer instance when the inner goal is built,
            // so they must be set before create() runs, as the constructor ensures.
            super((PathfinderMob) mob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange, MoveToBlockGoal.this.verticalSearchRange);

            this.searchingMob = mob;
            // Holding JUMP and MOVE keeps the goal selector from running this goal alongside other
            // goals that claim those flags.
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
        }

        /**
         * Each call lowers nextStartTick by one until it reaches 0. For example, a value of 3
         * makes three calls return false with no search, and the fourth call searches. A hit
         * rearms the delay with reducedTickDelay(20); a miss uses the base nextStartTick(mob).
         */
        public boolean a() {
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
            // Reusing a remembered blockPos that still passes isValidTarget avoids a full scan.
            // Otherwise findNearestBlock scans the configured ranges and tests each position with
            // isValidTarget.
            return (this.blockPos != null && this.isValidTarget(this.mob.dL(), this.blockPos)) ? true : this.findNearestBlock();
        }

        protected boolean isValidTarget(LevelReader level, BlockPos pos) {
            // blockToSectionCoord turns block coordinates into chunk coordinates by flooring a
            // division by 16, so x=17 gives 1 and x=-1 gives -1. A null chunk counts as no match.
            ChunkAccess chunk = level.a(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()), ChunkStatus.n, false);
            // A match needs the exact configured state at pos and air at
            // pos.c() and two blocks above pos.
            return chunk == null ? false : chunk.getBlockState(pos).equals(MoveToBlockGoal.this.state) && chunk.getBlockState(pos.c()).isAir() && chunk.getBlockState(pos.above(2)).isAir();
        }
    }
}
