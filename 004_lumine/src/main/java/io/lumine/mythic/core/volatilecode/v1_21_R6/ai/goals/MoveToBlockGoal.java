/*
 * Builds a pathfinding goal that steers a creature toward a block whose state equals one chosen in
 * the config line. The outer class reads the material, speed and search ranges once. create()
 * builds an inner goal that reads those outer fields, so every goal it creates shares the same
 * target state and ranges. The inner goal spaces out its searches with a countdown, keeps a
 * remembered position while it still matches, and rejects positions for which the world returns no
 * chunk.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.ai.goals;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R6.ai.PathfinderHolder;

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

import org.bukkit.craftbukkit.v1_21_R6.block.data.CraftBlockData;

@MythicAIGoal(name = "moveToBlock", aliases = "gotoblock", description = "Path to a nearby block type")
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {
    private final AbstractBlock block;
    private final IBlockData state;
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);

        String material = mlc.getString(new String[]{"material", "mat", "m"}, "IRON_ORE");
        this.block = getPlugin().getBootstrap().getBlock(material);
        // The configured block is assumed to be a BukkitBlock backed by CraftBlockData. The
        // unwrapped state is kept so that a() can compare it with equals against the state found
        // in the world.
        this.state = ((CraftBlockData) ((BukkitBlock) this.block).getBlockData()).getState();

        this.searchRange = mlc.getInteger(new String[]{"searchrange", "search", "radius", "r"}, 8);
        this.verticalSearchRange = mlc.getInteger(new String[]{"verticalsearchrange", "vsearch", "radiusy", "ry", "yradius", "yr"}, 2);
        this.speed = mlc.getDouble(new String[]{"speed", "s"}, 0.9D);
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
            super((EntityCreature) mob, speed, searchRange, verticalSearchRange);
            searchingMob = mob;
            a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
        }

        @Override
        public boolean b() {
            // While the countdown c is positive it is decremented and the search is skipped. For
            // example, c=3 means three more calls return false before a search runs. A successful
            // search resets the countdown from b(20) and a failed one from a(a).
            if (c > 0) {
                c--;
                return false;
            } else if (tryFindBlock()) {
                c = b(20);
                return true;
            } else {
                c = a(a);
                return false;
            }
        }

        private boolean tryFindBlock() {
            // A position already held in e is reused if it still passes a(). The wider search
            // through n() runs only when there is no such position or it no longer matches.
            if (e != null && a(a.an(), e)) {
                return true;
            }
            return n();
        }

        protected boolean a(IWorldReader world, BlockPosition pos) {
            // The chunk is looked up from the position's x and z through SectionPosition with the
            // final flag false. A null chunk rejects the position before any state is read, and a
            // match also needs both pos.d() and pos.b(2) to report l().
            IChunkAccess chunkAccess = world.a(SectionPosition.a(pos.u()), SectionPosition.a(pos.w()), ChunkStatus.n, false);
            return chunkAccess == null ? false : chunkAccess.a_(pos).equals(state) && chunkAccess.a_(pos.d()).l()
                    && chunkAccess.a_(pos.b(2)).l();
        }
    }
}
