// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.entity.TileEntity;

public class ChunkCache implements ICollisionAccess {
    /**
     * Ignores its arguments, unlike the server.
     */
    public ChunkCache(World level, BlockPosition start, BlockPosition end) {
    }

    public TileEntity c_(BlockPosition pos) {
        return null;
    }
}
