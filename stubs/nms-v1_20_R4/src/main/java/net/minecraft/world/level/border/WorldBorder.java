// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Always false here; the server checks the border.
     */
    public boolean isWithinBounds(BlockPos pos) {
        return false;
    }
}
