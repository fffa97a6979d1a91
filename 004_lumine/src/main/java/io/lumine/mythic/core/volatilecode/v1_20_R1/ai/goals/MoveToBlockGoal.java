/*
 * Makes a creature path to a nearby block of a configured type. The constructor resolves the
 * material name to a block and its native block state, and reads the speed and the horizontal and
 * vertical search ranges. create wraps these in an inner subclass of the vanilla go-to-target
 * goal. That subclass spaces out its searches with a countdown. It accepts a position only when
 * the block state there equals the configured one and two further positions pass a check.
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

import net.minecraft.core.BlockPosition;
import net.minecraft.core.SectionPosition;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalGotoTarget;
import net.minecraft.world.level.IWorldReader;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.IChunkAccess;

import org.bukkit.craftbukkit.v1_20_R1.block.data.CraftBlockData;

@MythicAIGoal(name = "moveToBlock", aliases = "gotoblock", description = "Path to a nearby block type")
public class MoveToBlockGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    private final AbstractBlock block;
    private final IBlockData state;
    private double speed;
    private int searchRange = 8;
    private int verticalSearchRange = 2;

    public MoveToBlockGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
        // Defaults to IRON_ORE when no material key is set.
        final String blockName = mlc.getString(new String[]{"material", "mat", "m"}, "IRON_ORE");
        this.block = (BukkitBlock) getPlugin().getBootstrap().getBlock(blockName);
        // The native state is captured once here. The position test compares against it with
        // equals, so a matching position must hold exactly this state, not just the same block
        // type.
        this.state = ((CraftBlockData) ((BukkitBlock) this.block).getBlockData()).getState();

        // These overwrite the field initializers with values from the config, whose defaults are
        // the same 8 and 2.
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
            // Speed and both ranges are copied from the outer instance at construction, so later
            // changes to those fields do not reach an existing goal.
            super((EntityCreature) mob, MoveToBlockGoal.this.speed, MoveToBlockGoal.this.searchRange, MoveToBlockGoal.this.verticalSearchRange);
            this.searchingMob = mob;
            this.a(EnumSet.of(PathfinderGoal.Type.c, PathfinderGoal.Type.a));
        }

        /**
         * Countdown throttle: while c is positive it is decremented and the goal does not start.
         * Once it reaches zero a search runs, and c is reset to b(20) on success or a(a) on
         * failure.
         */
        public boolean a() {
            if (this.c > 0) {
                --this.c;
                return false;
            } else if (this.tryFindBlock()) {
                this.c = b(20);
                return true;
            } else {
                this.c = a(a);
                return false;
            }
        }

        private boolean tryFindBlock() {
            // A stored position e is reused while it still passes the block test. Otherwise the
            // result comes from n().
            if (this.e != null && this.a(a.dI(), this.e)) {
                return true;
            }

            return n();
        }

        protected boolean a(IWorldReader iworldreader, BlockPosition blockposition) {
            // The chunk is looked up by the position's section coordinates. When no chunk is
            // returned, the position is rejected.
            IChunkAccess ichunkaccess = iworldreader.a(SectionPosition.a(blockposition.u()), SectionPosition.a(blockposition.w()), ChunkStatus.n, false);
            // Example: with iron ore configured, a position holding iron ore passes only if the
            // states at blockposition.c() and blockposition.b(2) both also return true from i().
            return ichunkaccess == null
                    ? false
                    : ichunkaccess.a_(blockposition).equals(MoveToBlockGoal.this.state) && ichunkaccess.a_(blockposition.c()).i() && ichunkaccess.a_(blockposition.b(2)).i();
        }
    }
}
