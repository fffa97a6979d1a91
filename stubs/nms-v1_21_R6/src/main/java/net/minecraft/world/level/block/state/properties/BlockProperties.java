// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.EnumDirection;

public class BlockProperties {
    public static final IBlockState<EnumDirection> R = null;
}
