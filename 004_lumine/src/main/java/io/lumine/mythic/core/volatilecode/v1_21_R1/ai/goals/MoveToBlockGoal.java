/*
 * Makes a creature walk to a nearby block of a configured type. The constructor resolves the
 * material name to a block and its server block state. create then builds a subclass of the stock
 * go-to-target goal from that speed and the horizontal and vertical search ranges. Its b() waits
 * while counter c is positive; after that it reuses or searches for a position and resets c. A
 * position qualifies only if its chunk is available and the block there equals the configured
 * state.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R1.ai.PathfinderHolder;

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

import org.bukkit.craftbukkit.v1_21_R1.block.data.CraftBlockData;

@MythicAIGoal(
    name = "moveToBlock",
    aliases = "gotoblock",
    description = "Path to a nearby block type"
)
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private final AbstractBlock block;
    private final IBlockData state;
    private double speed;
    /**
     * The initial values match the config defaults below, and the constructor always overwrites
     * them.
     */
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToBlockGoal(
            AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        String materialName = mlc.getString(
            new String[] {"material", "mat", "m"},
            "IRON_ORE");
        // Uses IRON_ORE when no material key is given.
        block = getPlugin().getBootstrap().getBlock(materialName);
        // The bootstrap's block must be a BukkitBlock whose data is CraftBlockData; any other type
        // throws ClassCastException here.
        state = ((CraftBlockData)((BukkitBlock)block).getBlockData()).getState();
        searchRange = mlc.getInteger(
            new String[] {"searchrange", "search", "radius", "r"},
            8);
        verticalSearchRange = mlc.getInteger(
            new String[] {"verticalsearchrange", "vsearch", "radiusy", "ry", "yradius", "yr"},
            2);
        speed = mlc.getDouble(new String[] {"speed", "s"}, 0.9D);
    }

    @Override
    public boolean isValid() {
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        return new GoToBlockGoal(PathfinderHolder.getNMSEntity(entity));
    }

    private class GoToBlockGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient searchingMob;

        public GoToBlockGoal(EntityInsentient mob) {
            // speed, searchRange and verticalSearchRange are read from the outer instance, whose
            // constructor has already set them by the time create runs.
            super((EntityCreature) mob, speed, searchRange, verticalSearchRange);
            this.searchingMob = mob;
            this.a(EnumSet.of(Type.c, Type.a));
        }

        @Override
        public boolean b() {
            // Example: with c at 3, the next three calls return false and count c down to 0, and
            // the fourth call searches.
            if (this.c > 0) {
                this.c--;
                return false;
            }
            else if (tryFindBlock()) {
                // After a successful find, c is reset from b(20); after a failed one it is reset
                // from a(this.a) in the else branch.
                this.c = b(20);
                return true;
            }
            else {
                this.c = a(this.a);
                return false;
            }
        }

        // Reuses the last found position if it still matches, otherwise searches again
        private boolean tryFindBlock() {
            // The && short-circuits, so a null e skips the check and goes straight to n().
            return this.e != null && a(this.a.dO(), this.e) ? true : n();
        }

        // Checks the block at the position against the configured block and the two blocks above it
        protected boolean a(IWorldReader level, BlockPosition pos) {
            // If this chunk lookup returns null, the position fails instead of throwing.
            IChunkAccess chunk = level.a(SectionPosition.a(pos.u()), SectionPosition.a(pos.w()), ChunkStatus.n, false);
            // The && chain stops at the first failed test, so the blocks above are read only when
            // the block at pos equals the configured state.
            return chunk == null ? false : chunk.a_(pos).equals(state) && chunk.a_(pos.d()).i() && chunk.a_(pos.b(2)).i();
        }		
    }

}
