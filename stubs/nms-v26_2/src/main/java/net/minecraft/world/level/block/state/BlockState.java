// Stand-in of the server's internals (v26_2).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.PathComputationType;

/**
 * Both checks always return false.
 */
public class BlockState {
    public boolean is(Block block) { return false; }
    public boolean isPathfindable(PathComputationType type) { return false; }
}
