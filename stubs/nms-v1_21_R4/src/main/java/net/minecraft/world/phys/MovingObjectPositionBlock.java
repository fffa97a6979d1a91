// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;

public class MovingObjectPositionBlock extends MovingObjectPosition {
    public EnumDirection c() {
        return null;
    }

    public BlockPosition b() {
        return null;
    }
}
