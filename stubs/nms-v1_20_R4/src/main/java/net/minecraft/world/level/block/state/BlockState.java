// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.PathComputationType;

public abstract class BlockState {
    /**
     * Always false; the server compares the block.
     */
    public boolean is(Block block) {
        return false;
    }

    public boolean isPathfindable(PathComputationType type) {
        return false;
    }
}
