// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public abstract class MoveToBlockGoal extends Goal {
    protected BlockPos blockPos;
    protected int tryTicks;

    /**
     * Ignores all arguments, which the server's goal stores.
     */
    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange, int verticalSearchRange) {
    }
}
