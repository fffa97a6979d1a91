// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;

public interface IBlockAccess {
    default IBlockData a_(BlockPosition pos) {

        return null;
    }
}
