/*
 * Registers a goal, named moveToBlock or gotoblock, that walks a creature to a nearby block whose
 * state equals a configured material. The outer class reads the material, search ranges and speed
 * from the config line once, and create() builds an inner goal from those values. That inner goal
 * counts down nextStartTick between searches. It keeps the last found position while isValidTarget
 * still accepts it, and runs a new findNearestBlock search otherwise.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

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

import org.bukkit.craftbukkit.v1_20_R1.block.data.CraftBlockData;

@MythicAIGoal(name = "moveToBlock", aliases = "gotoblock", description = "Path to a nearby block type")
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private final AbstractBlock block;
    /**
     * Compared with equals in isValidTarget, so the whole block state must match, not only the
     * block type.
     */
    private final BlockState state;
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // Falls back to IRON_ORE when none of material, mat or m is set on the line.
        var blockName = mlc.getString(new String[] { "material", "mat", "m" }, "IRON_ORE");
        this.block = (BukkitBlock) getPlugin().getBootstrap().getBlock(blockName);
        this.state = ((CraftBlockData) ((BukkitBlock) this.block).getBlockData()).getState();

        this.searchRange = mlc.getInteger(new String[] { "searchrange", "search", "radius", "r" }, 8);
        this.verticalSearchRange = mlc.getInteger(new String[] { "verticalsearchrange",
                "vsearch", "radiusy", "ry", "yradius", "yr" }, 2);
        this.speed = mlc.getDouble(new String[] { "speed", "s" }, 0.9);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public Goal create() {
        return new GoToBlockGoal(PathfinderHolder.getNMSEntity(this.entity));
    }

    private class GoToBlockGoal extends net.minecraft.world.entity.ai.goal.MoveToBlockGoal {

        private final Mob searchingMob;

        public GoToBlockGoal(Mob mob) {
            // The inner class reads speed and the two ranges from the outer instance when create()
            // runs; unless configured they are 0.9, 8 and 2.
            super((PathfinderMob) mob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange, MoveToBlockGoal.this.verticalSearchRange);
            this.searchingMob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
        }

        @Override
        public boolean a() {
            // While nextStartTick is positive, each call only decrements it and fails: starting at
            // 3, three calls return false and the fourth runs the search.
            if (this.nextStartTick > 0) {
                --this.nextStartTick;
                return false;
            }

            if (tryFindBlock()) {
                // A successful find sets the countdown to reducedTickDelay(20), so the following
                // calls return false until it runs out.
                this.nextStartTick = reducedTickDelay(20);
                return true;
            }

            // On failure the countdown comes from the base class's nextStartTick(mob) instead.
            this.nextStartTick = this.nextStartTick(this.mob);
            return false;
        }

        private boolean tryFindBlock() {
            // && binds tighter than ||, so a stored blockPos that still validates skips the
            // search; only a null or rejected position calls findNearestBlock.
            return this.blockPos != null && this.isValidTarget(this.mob.dI(), this.blockPos) || this.findNearestBlock();
        }

        protected boolean isValidTarget(LevelReader levelreader, BlockPos blockposition) {
            // Block coordinates become chunk coordinates through blockToSectionCoord, e.g. x=37
            // gives 2 and z=-1 gives -1.
            ChunkAccess ichunkaccess = levelreader.a(SectionPos.blockToSectionCoord(blockposition.getX()), SectionPos.blockToSectionCoord(blockposition.getZ()), ChunkStatus.n, false);

            // With no chunk returned the position is rejected before any block state is read.
            if (ichunkaccess == null) {
                return false;
            } else {
                // The state must equal the configured one, and the states at blockposition.c() and
                // two blocks above must both lack large collision shapes.
                return ((Object) ichunkaccess.getBlockState(blockposition)).equals(MoveToBlockGoal.this.state) && !ichunkaccess.getBlockState(blockposition.c()).hasLargeCollisionShape() && !ichunkaccess.getBlockState(blockposition.above(2)).hasLargeCollisionShape();
            }
        }

    }
}
