// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.LevelReader;

public abstract class MoveToBlockGoal extends Goal {
    protected int tryTicks;
    protected BlockPos blockPos;
    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange, int verticalSearchRange) { }
    public boolean shouldRecalculatePath() { return false; }
    /**
     * Null here; the server returns blockPos.above().
     */
    protected BlockPos getMoveToTarget() { return null; }
    protected abstract boolean isValidTarget(LevelReader level, BlockPos pos);
}
