// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.PathMode;

public class IBlockData {
    public boolean l() {
        return false;
    }

    public boolean a(Block block) {
        return false;
    }

    public boolean a(PathMode type) {
        return false;
    }
}
