// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.IBlockAccess;

public interface IChunkAccess extends IBlockAccess {
}
