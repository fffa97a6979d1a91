// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.entity.TileEntity;

public class ChunkCache implements IBlockAccess, ICollisionAccess {
    /**
     * Ignores arguments; the real one caches the corners' chunks.
     */
    public ChunkCache(World arg0, BlockPosition arg1, BlockPosition arg2) {
    }
    public TileEntity c_(BlockPosition arg0) {
        return null;
    }
}
