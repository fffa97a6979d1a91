/*
 * Registers a configurable AI goal that sends a creature toward a nearby block whose data matches
 * a configured material. The constructor resolves the material name through the plugin bootstrap
 * to a BukkitBlock, keeps its NMS block state, and reads the search ranges and speed. create()
 * wraps the mob in the inner GoToBlockGoal, which passes speed and ranges to
 * PathfinderGoalGotoTarget. Candidate positions are accepted by the inner a() check, which
 * compares the stored state against the block found at each position.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R5.ai.PathfinderHolder;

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

import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;

@MythicAIGoal(
        name = "moveToBlock",
        aliases = "gotoblock",
        description = "Path to a nearby block type"
)
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private final AbstractBlock block;
    private final IBlockData state;
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        // The material is read from the keys material, mat or m and defaults to IRON_ORE. state is
        // derived from it once here and is what the inner position check compares against.
        String materialName = mlc.getString(new String[]{"material", "mat", "m"}, "IRON_ORE");
        block = (BukkitBlock) getPlugin().getBootstrap().getBlock(materialName);
        state = ((CraftBlockData) ((BukkitBlock) block).getBlockData()).getState();

        // Horizontal and vertical ranges default to 8 and 2, and speed defaults to 0.9. The inner
        // goal reads all three from this instance when create() builds it.
        searchRange = mlc.getInteger(new String[]{"searchrange", "search", "radius", "r"}, 8);
        verticalSearchRange = mlc.getInteger(new String[]{"verticalsearchrange", "vsearch", "radiusy", "ry", "yradius", "yr"}, 2);
        speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9);
    }

    @Override
    public boolean isValid() {
        // Only creatures qualify because the inner goal's constructor casts the mob to
        // EntityCreature.
        return entity.isCreature();
    }

    @Override
    public PathfinderGoal create() {
        EntityInsentient mob = PathfinderHolder.getNMSEntity(entity);
        return new MoveToBlockGoal.GoToBlockGoal(mob);

    }

    private class GoToBlockGoal extends PathfinderGoalGotoTarget {
        private final EntityInsentient searchingMob;

        public GoToBlockGoal(EntityInsentient mob) {
            super((EntityCreature)mob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange, MoveToBlockGoal.this.verticalSearchRange);
            this.searchingMob = mob;
            this.a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
        }

        /**
         * Returns false while the inherited counter c is above zero, decrementing it on each call.
         * Once it reaches zero, a search runs: on success c is reset from b(20) and on failure
         * from a(this.a), so the next search waits until c counts down again.
         */
        public boolean b() {
            if (this.c > 0) {
                --this.c;
                return false;
            } else if (this.tryFindBlock()) {
                this.c = b(20);
                return true;
            } else {
                this.c = a(this.a);
                return false;
            }
        }

        /**
         * Reuses the previously stored position e if it still passes the a() check in the world
         * from this.a.ai(), and only otherwise falls back to n(). When e is null the reuse branch
         * is skipped.
         */
        private boolean tryFindBlock() {
            return this.e != null && this.a(this.a.ai(), this.e) ? true : this.n();
        }

        /**
         * The chunk is looked up from the position's x and z converted by SectionPosition.a, and a
         * null chunk rejects the position. Otherwise the block must equal the configured state
         * exactly, and the blocks at d() and b(2) relative to it must both satisfy l().
         */
        protected boolean a(IWorldReader iworldreader, BlockPosition blockposition) {
            IChunkAccess ichunkaccess = iworldreader.a(SectionPosition.a(blockposition.u()), SectionPosition.a(blockposition.w()), ChunkStatus.n, false);
            if (ichunkaccess == null) {
                return false;
            } else {
                return ichunkaccess.a_(blockposition).equals(MoveToBlockGoal.this.state) && ichunkaccess.a_(blockposition.d()).l() && ichunkaccess.a_(blockposition.b(2)).l();
            }
        }
    }
}
