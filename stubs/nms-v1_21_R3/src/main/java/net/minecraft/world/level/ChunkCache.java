// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;

public class ChunkCache implements IBlockAccess, ICollisionAccess {
    public ChunkCache(World level, BlockPosition from, BlockPosition to) { }
}
