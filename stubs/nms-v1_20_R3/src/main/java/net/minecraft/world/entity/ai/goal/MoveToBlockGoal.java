// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public abstract class MoveToBlockGoal extends Goal {
    protected PathfinderMob mob;
    protected BlockPos blockPos;
    protected int tryTicks;
    protected int nextStartTick;

    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange, int verticalSearchRange) {
    }

    protected int nextStartTick(PathfinderMob mob) {
        return 0;
    }

    /**
     * Always false here; the game searches its range and stores a match in blockPos.
     */
    protected boolean findNearestBlock() {
        return false;
    }
}
