// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.phys.AxisAlignedBB;

public class WorldBorder {
    public boolean a(BlockPosition pos) {
        return false;
    }

    public boolean a(AxisAlignedBB box) {
        return false;
    }
}
