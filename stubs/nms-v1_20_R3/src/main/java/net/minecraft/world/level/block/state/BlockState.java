// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.PathComputationType;

public abstract class BlockState {
    /**
     * Always false, even for air blocks, unlike the server's class.
     */
    public boolean is(Block block) {
        return false;
    }

    public boolean a(LevelReader level, BlockPos pos, PathComputationType type) {
        return false;
    }

    public boolean isAir() {
        return false;
    }
}
