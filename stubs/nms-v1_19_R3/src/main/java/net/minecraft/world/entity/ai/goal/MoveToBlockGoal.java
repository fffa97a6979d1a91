// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public abstract class MoveToBlockGoal extends Goal {

    protected final PathfinderMob mob;
    protected int nextStartTick;
    protected int tryTicks;
    protected BlockPos blockPos;

    /**
     * Keeps only mob and drops the speed and search ranges; a() is always false.
     */
    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange, int verticalSearchRange) {
        this.mob = mob;
    }

    @Override
    public boolean a() {
        return false;
    }

    protected int nextStartTick(PathfinderMob mob) {
        return 0;
    }

    protected boolean findNearestBlock() {
        return false;
    }
}
