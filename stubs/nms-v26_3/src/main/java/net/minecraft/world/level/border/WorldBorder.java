// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    public boolean isWithinBounds(BlockPos pos) { return false; }
    public boolean isWithinBounds(AABB box) { return false; }
}
