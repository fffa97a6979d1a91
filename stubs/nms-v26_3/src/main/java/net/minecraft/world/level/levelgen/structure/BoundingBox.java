// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

public class BoundingBox {
    /**
     * Always false here, for every position.
     */
    public boolean isInside(BlockPos pos) { return false; }
}
