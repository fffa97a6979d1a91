// Stand-in of the server's internals (v26_2).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    public Direction getDirection() { return null; }
    public BlockPos getBlockPos() { return null; }
}
