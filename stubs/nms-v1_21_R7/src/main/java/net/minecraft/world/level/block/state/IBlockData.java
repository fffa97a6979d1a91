// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.PathMode;

public class IBlockData {
    public boolean a(Block arg0) {
        return false;
    }
    public boolean a(PathMode arg0) {
        return false;
    }
    public boolean l() {
        return false;
    }
}
